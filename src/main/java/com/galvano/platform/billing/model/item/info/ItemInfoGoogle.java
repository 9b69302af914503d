/*
 * Wraps one product-details JSON string in an item-info object. The constructor parses it once,
 * and every getter then reads one field from the parsed object, so a missing field gives an empty
 * string or zero instead of an exception. Prices come from micro-unit fields divided by one
 * million.
 */
package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoGoogle extends AItemInfo {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;
    private String mCurrencySymbol;

    /**
     * Throws JSONException if the string is not a JSON object, so no instance ever exists without
     * a parsed payload.
     */
    public ItemInfoGoogle(String itemInfoJson) throws JSONException {
        mOriginalJson = itemInfoJson;

        // <Results Data >
        // {"productId":"inapp_test_item_01_500","type":"inapp","price":"₩5,500","price_amount_micros":5500000000,"price_currency_code":"KRW"
        // ,"title":"purchase item one(500)","description":"purchase item one(500)"}

        mParsedJson = new JSONObject(mOriginalJson);
    }

    @Override
    public String getProductId() {
        return mParsedJson.optString("productId");
    }

    @Override
    public String getItemType() {
        return mParsedJson.optString("type");
    }

    @Override
    public String getTitle() {
        return mParsedJson.optString("title");
    }

    @Override
    public String getDescription() {
        return mParsedJson.optString("description");
    }

    @Override
    public double getPrice() {
        // Micros are divided by 1E06, so the sample's 5500000000 becomes 5500.0; a missing field
        // gives 0.0.
        double price = mParsedJson.optLong("price_amount_micros");

        return price / 1E06;
    }

    @Override
    public String getDisplayPrice() {
        return mParsedJson.optString("price");
    }

    @Override
    public String getIconUrl() {
        return mParsedJson.optString("iconUrl");
    }

    @Override
    public String getCurrency() {
        return mParsedJson.optString("price_currency_code");
    }

    @Override
    public double getOriginalPrice() {
        double price = 0;
        // Without original_price_micros, the original price equals the current price from
        // getPrice.
        if(mParsedJson.has("original_price_micros")) {
            price = mParsedJson.optLong("original_price_micros");
            return price / 1E06;
        } else {
            return getPrice();
        }
    }

    @Override
    public String getCurrencySymbol() {
        // The symbol is derived from the formatted display price string, not from the currency
        // code.
        String price = mParsedJson.optString("price");
        return BillingUtils.GetCurrencySymbol(price);
    }
}
