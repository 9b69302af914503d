package com.galvano.platform.billing.pg.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Listens for the Play Store's broadcast that purchases changed outside the game (a promo code
 * redeemed, a purchase made in the store) and tells the callback.
 */
public class GoogleIabBroadcastManager {
    static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabExterPurchaseCallback {
        void onExterPurchaseReceive();
    }

    private final Context mContext;
    private final IabExterPurchaseCallback mCallback;
    private BroadcastReceiver mReceiver;

    public GoogleIabBroadcastManager(Context context, IabExterPurchaseCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /** Registers once; the broadcast comes from the Play Store, another app. */
    public void registerReceiver() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCallback.onExterPurchaseReceive();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_PURCHASES_UPDATED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void destroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
