package com.galvano.platform.billing.model;

import com.galvano.platform.billing.IabExternalPurchase;
import com.galvano.platform.billing.model.purchase.APurchase;

import java.util.ArrayList;
import java.util.List;

/** What a store still holds for the player: its purchases, and those made outside the game. */
public class IabInventory {
    private final List<APurchase> mPurchases = new ArrayList<>();
    private final List<IabExternalPurchase> mExternalPurchases = new ArrayList<>();

    public void addPurchase(APurchase purchase) {
        mPurchases.add(purchase);
    }

    public void addExternalPurchase(IabExternalPurchase purchase) {
        mExternalPurchases.add(purchase);
    }

    public List<APurchase> getPurchases() {
        return mPurchases;
    }

    public List<IabExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }
}
