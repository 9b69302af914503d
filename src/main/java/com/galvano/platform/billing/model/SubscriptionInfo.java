package com.galvano.platform.billing.model;

import org.json.JSONObject;

/** One of the player's subscriptions as the billing server lists it. */
public class SubscriptionInfo {
    private final JSONObject mJson;

    public SubscriptionInfo(JSONObject json) {
        mJson = json;
    }

    public String getProductId() {
        return mJson.optString("product_id");
    }

    public String getPaymentKey() {
        return mJson.optString("payment_key");
    }

    /** When the paid period ends, in milliseconds since the epoch. */
    public long getExpiryTime() {
        return mJson.optLong("expiry_time");
    }
}
