package com.galvano.platform.billing.model.item.request;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.Market;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request item of a store market (Google Play, Facebook): priced in the store's currency, and
 * only for a product the store knows.
 */
public class StoreRequestItem extends ARequestItem {

    public StoreRequestItem(boolean isSubscription, String productId, int quantity, String developerPayload) {
        super(productId, isSubscription ? "subs" : "inapp", "", "", quantity, developerPayload);
    }

    @Override
    public Market getMarket() {
        return JoypleGameInfoManager.GetInstance().getMarket();
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.LOCAL;
    }

    @Override
    public InAppItemResult getCreateResult() {
        if (getPGItemInfo() == null) {
            return new InAppItemResult(-3501, "The store has no product " + getProductId());
        }
        return new InAppItemResult(0, "");
    }

    /** paymentKey#userKey#productId, the form the Google service sends as well. */
    @Override
    public String getPGDeveloperPayload() {
        return getPaymentKey() + "#" + getLoginUserKey() + "#" + getProductId();
    }

    /** The store's price of the product; null when there are no details (a purchase made outside). */
    @Override
    public JSONObject toExtraJSON() {
        if (getPGItemInfo() == null) {
            return null;
        }
        try {
            return new JSONObject().put("currency", getPGItemInfo().getCurrency())
                    .put("display_price", getPGItemInfo().getDisplayPrice());
        } catch (JSONException e) {
            return null;
        }
    }
}
