// Stand-in for Play Billing's in-app billing service interface (outside code, a billing
// service). Stub.asInterface gives back the binder itself when it is a Stub; for any other binder
// (the store's, or none) it gives a store where nothing is paid: billing v3 is not supported
// (3), nothing is owned, and a consume finds nothing to consume (8). There is no switch to pay:
// only code under src/test may bind a Stub of its own (through Robolectric's bind-service hook).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return new Stub() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return 3;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                    return owned;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    return 8;
                }
            };
        }
    }
}
