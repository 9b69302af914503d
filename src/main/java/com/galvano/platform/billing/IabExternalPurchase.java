package com.galvano.platform.billing;

/**
 * A Google Play purchase made outside the game (no payment key): the game may take it with
 * Joyple.Billing.BuyItemWithExternalPurchase.
 */
public class IabExternalPurchase {
    private final IabPurchase mPurchase;

    public IabExternalPurchase(IabPurchase purchase) {
        mPurchase = purchase;
    }

    public String getProductId() {
        return mPurchase.getProductId();
    }

    public String getItemType() {
        return mPurchase.getItemType();
    }

    public String getOriginalJson() {
        return mPurchase.getReceipt();
    }
}
