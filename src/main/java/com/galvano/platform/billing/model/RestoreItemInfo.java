package com.galvano.platform.billing.model;

import com.galvano.platform.billing.IabExternalPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * What a restore hands to the game: the payment keys the server gives back (each a payment to
 * grant), and the purchases made outside the game that BuyItemWithExternalPurchase can take.
 */
public class RestoreItemInfo {
    private List<String> mPaymentKeys = new ArrayList<>();
    private List<IabExternalPurchase> mExternalPurchases = new ArrayList<>();

    public void setPaymentKeys(List<String> paymentKeys) {
        mPaymentKeys = paymentKeys;
    }

    public List<String> getPaymentKeys() {
        return mPaymentKeys;
    }

    public void setExternalPurchase(List<IabExternalPurchase> externalPurchases) {
        mExternalPurchases = externalPurchases;
    }

    public List<IabExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }
}
