package com.galvano.platform.billing.model.item.request;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.pg.galvano.model.GalvanoRequestItem;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

/**
 * One purchase request: what the game asks to buy, the payment service's details of the product
 * (once known) and the payment key the server hands out for it.
 */
public abstract class ARequestItem {
    private final String mProductId;
    private final String mItemType;
    private final String mProductName;
    private final String mPrice;
    private final int mQuantity;
    private final String mDeveloperPayload;
    private String mLoginUserKey = "";
    private String mUserKey = "";
    private String mPaymentKey = "";
    private AItemInfo mPGItemInfo;

    protected ARequestItem(String productId, String itemType, String productName, String price, int quantity, String developerPayload) {
        mProductId = productId;
        mItemType = itemType;
        mProductName = productName;
        mPrice = price;
        mQuantity = quantity;
        mDeveloperPayload = developerPayload;
    }

    /** The request item of the game's market: the web payment's, or a store's. */
    public static ARequestItem createInAppItem(String loginUserKey, boolean isSubscription, String productId, int quantity, String userKey, String developerPayload) {
        ARequestItem item = JoypleGameInfoManager.GetInstance().getMarket() == Market.PG_JOYPLE
                ? new GalvanoRequestItem(productId, "", "", developerPayload)
                : new StoreRequestItem(isSubscription, productId, quantity, developerPayload);
        item.mLoginUserKey = loginUserKey;
        item.mUserKey = userKey;
        return item;
    }

    public abstract Market getMarket();

    public abstract eMoneyType getMoneyType();

    /** Whether the item may be bought; a failure carries its code and message. */
    public abstract InAppItemResult getCreateResult();

    /** What goes with the purchase to the payment service, for the server to check. */
    public abstract String getPGDeveloperPayload();

    /** Further fields for the server's payment token, or null. */
    public abstract JSONObject toExtraJSON();

    public String getProductId() {
        return mProductId;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getProductName() {
        return mPGItemInfo != null ? mPGItemInfo.getTitle() : mProductName;
    }

    public String getPrice() {
        return mPGItemInfo != null ? String.valueOf(mPGItemInfo.getPrice()) : mPrice;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getLoginUserKey() {
        return mLoginUserKey;
    }

    public String getUserKey() {
        return mUserKey;
    }

    public String getPaymentKey() {
        return mPaymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        mPaymentKey = paymentKey;
    }

    public AItemInfo getPGItemInfo() {
        return mPGItemInfo;
    }

    public void setPGItemInfo(AItemInfo itemInfo) {
        mPGItemInfo = itemInfo;
    }

    public static class InAppItemResult {
        private final int mResponse;
        private final String mMessage;

        public InAppItemResult(int response, String message) {
            mResponse = response;
            mMessage = message;
        }

        public boolean isSuccess() {
            return mResponse == 0;
        }

        public int getResponse() {
            return mResponse;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
