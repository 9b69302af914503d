package com.galvano.platform.billing.internal;

/** A subscription payment as this device recorded it under its payment key: the store's order id. */
public class LocalPayInfo {
    private final String mOrderId;

    public LocalPayInfo(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
