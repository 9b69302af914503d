package com.galvano.platform.billing.model.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store's purchase: its receipt as the store wrote it (with its signature) and what the
 * billing server needs of it. The payment key ties it to the server's payment; a purchase made
 * outside the game has none ("").
 */
public abstract class APurchase {
    protected String mItemType = "inapp";
    protected String mOriginalJson = "{}";
    protected String mSignature = "";
    protected String mProductId = "";
    protected String mOrderId = "";
    protected String mToken = "";
    protected String mPaymentKey = "";
    protected String mUserKey = "";

    public JSONObject getOriginalJson() throws JSONException {
        return new JSONObject(mOriginalJson);
    }

    /** The receipt's text exactly as the store signed it. */
    public String getReceipt() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getItemType() {
        return mItemType;
    }

    public boolean isSubScription() {
        return "subs".equals(mItemType);
    }

    public String getProductId() {
        return mProductId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getPaymentKey() {
        return mPaymentKey;
    }

    public String getUserKey() {
        return mUserKey;
    }

    /** Reads "paymentKey#userKey#..." as the purchase's developer payload carries it. */
    protected void setKeysFromPayload(String developerPayload) {
        String[] keys = developerPayload.split("#");
        mPaymentKey = keys[0];
        mUserKey = keys.length > 1 ? keys[1] : "";
    }
}
