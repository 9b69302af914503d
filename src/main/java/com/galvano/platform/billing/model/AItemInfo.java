package com.galvano.platform.billing.model;

/**
 * A product as a payment service describes it. Reward points exist only for the web payment's
 * products; the stores' products have none.
 */
public abstract class AItemInfo {
    public abstract String getProductId();

    /** "inapp" or "subs". */
    public abstract String getItemType();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract double getPrice();

    public abstract String getDisplayPrice();

    public abstract String getIconUrl();

    /** The ISO 4217 code, e.g. "KRW". */
    public abstract String getCurrency();

    public abstract double getOriginalPrice();

    public abstract String getCurrencySymbol();

    public double getRewardPoints() {
        return 0;
    }

    public double getRewardBonusPoints() {
        return 0;
    }
}
