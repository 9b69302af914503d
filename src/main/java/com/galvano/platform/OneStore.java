/*
 * Describes the OneStore market with fixed answers: market code 2, isConsumable false, and store
 * billing, each returned unchanged on every call.
 */
package com.galvano.platform;

public class OneStore implements IMarketInfo {
    private static final int ONESTORE_MARKET_CODE = 2;

    @Override public int getMarketCode() {
        return ONESTORE_MARKET_CODE;
    }

    @Override public GameInfoManager.Market getMarket() {
        return GameInfoManager.Market.ONESTORE;
    }

    @Override public boolean isConsumable() {
        return false;
    }

    @Override public BillingType billingType() {
        return BillingType.STORE;
    }
}
