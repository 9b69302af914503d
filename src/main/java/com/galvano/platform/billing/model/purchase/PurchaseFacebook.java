package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.item.request.ARequestItem;

import org.json.JSONObject;

/**
 * A Facebook cloud-gaming purchase. Its keys come from the request item that started it, or, for
 * a purchase found later (requestItem null), from the developer payload it was bought with.
 */
public class PurchaseFacebook extends APurchase {

    public PurchaseFacebook(ARequestItem requestItem, JSONObject purchase) {
        mOriginalJson = purchase.toString();
        mSignature = purchase.optString("signedRequest");
        mProductId = purchase.optString("productID");
        mOrderId = purchase.optString("paymentID");
        mToken = purchase.optString("purchaseToken");
        setKeysFromPayload(purchase.optString("developerPayload"));
        if (requestItem != null) {
            mPaymentKey = requestItem.getPaymentKey();
            mUserKey = requestItem.getLoginUserKey();
        }
    }
}
