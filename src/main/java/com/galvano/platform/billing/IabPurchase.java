/*
 * Fills a Google Play purchase from the store's JSON; the setters let callers replace the keys and
 * the order id afterwards.
 */
package com.galvano.platform.billing;

import com.galvano.platform.billing.model.purchase.APurchase;

import org.json.JSONException;
import org.json.JSONObject;

/** A Google Play purchase. */
public class IabPurchase extends APurchase {

    /** Takes the store's purchase JSON; the keys come from its developer payload. */
    public void setGoogle(String itemType, String json, String signature) throws JSONException {
        // Parsing comes first, so malformed JSON throws before any field changes.
        JSONObject purchase = new JSONObject(json);
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        mProductId = purchase.optString("productId");
        mOrderId = purchase.optString("orderId");
        // Falls back to a "token" key, and to an empty string when neither key is present.
        mToken = purchase.optString("purchaseToken", purchase.optString("token"));
        setKeysFromPayload(purchase.optString("developerPayload"));
    }

    public void setPaymentKey(String paymentKey) {
        mPaymentKey = paymentKey;
    }

    public void setUserKey(String userKey) {
        mUserKey = userKey;
    }

    /**
     * This must be called after setGoogle, which would otherwise overwrite this order id.
     */
    public void setCustomOrderId(String orderId) {
        mOrderId = orderId;
    }
}
