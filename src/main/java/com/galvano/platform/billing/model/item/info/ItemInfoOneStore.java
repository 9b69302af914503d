/*
 * Describes one store product in one of two modes: parsed from a details JSON string, or built
 * from a fixed id, title and price. Each getter checks whether the parsed JSON is null to choose
 * between the two modes. In the fixed mode the currency is KRW. Item type, description and icon
 * URL are constants in both modes.
 */
package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.model.AItemInfo;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoOneStore extends AItemInfo {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;
    private String mProductId;
    private String mTitle;
    private double mPrice;

    /**
     * Fixed mode keeps no JSON, so the getters return these values and the currency falls back to
     * KRW.
     */
    public ItemInfoOneStore(String productId, String title, double price) {
        mOriginalJson = null;
        mParsedJson = null;
        mProductId = productId;
        mTitle = title;
        mPrice = price;
    }

    public ItemInfoOneStore(String itemInfoJson) throws JSONException {
        mOriginalJson = itemInfoJson;

        // <Results Data >
        // {"category":"NOT_APPLICABLE","productId":"game_energy_100","priceAmountMicros":1650000,
        // "productDetailsUri":"","packageName":"","imageUri":"","priceCurrencyCode":"KRW","title":"에너지 100개",
        // "description":"상점에서 사용할 수 있는 에너지 100개를 충전합니다.","downloadUri":"","type":"inapp",
        // "validMonths":1,"price":"￦1,650"}

        mParsedJson = new JSONObject(mOriginalJson);
    }

    @Override
    public String getProductId() {
        if (mParsedJson != null) {
            return mParsedJson.optString("productId");
        }
        return mProductId;
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public String getTitle() {
        if (mParsedJson != null) {
            return mParsedJson.optString("title");
        }
        return mTitle;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public double getPrice() {
        if (mParsedJson != null) {
            // Micros are divided by 1E06, so 2500000 gives 2.5; a zero or missing micro value
            // falls back to the price field read as a long.
            long microPrice = mParsedJson.optLong("priceAmountMicros");
            if (microPrice == 0) {
                return mParsedJson.optLong("price");
            } else {
                return microPrice / 1E06;
            }
        }

        return mPrice;
    }

    @Override
    public String getDisplayPrice() {
        // Concatenates the symbol with the double price, so a price of 1650.0 prints as the symbol
        // followed by "1650.0".
        return getCurrencySymbol() + getPrice();
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getCurrency() {
        if (mParsedJson != null) {
            return mParsedJson.optString("priceCurrencyCode");
        }
        return "KRW";
    }
    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getCurrencySymbol() {
        if (mParsedJson != null) {
            // An empty or unknown currency code makes Currency.getInstance throw
            // IllegalArgumentException; a symbol returned as the bare code SGD is replaced by S$.
            String symbol = Currency.getInstance(getCurrency()).getSymbol();
            return symbol.equals("SGD") ? "S$" : symbol;
        }
        return "\u20a9";
    }
}
