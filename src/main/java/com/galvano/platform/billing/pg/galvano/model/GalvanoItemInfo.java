/*
 * Wraps one product record from a JSON object as an AItemInfo for this payment path. The three
 * numeric fields (price, reward points, reward bonus points) are parsed once in the constructor.
 * Every string getter reads the held JSON on each call through optString, so a missing key gives
 * an empty string instead of an exception. The item type is fixed to "inapp", the original price
 * is the same value as the price, and the icon URL is empty. getDisplayPrice picks between two
 * price keys using a boolean flag in the same JSON.
 */
package com.galvano.platform.billing.pg.galvano.model;

import com.galvano.platform.billing.model.AItemInfo;

import org.json.JSONObject;

public class GalvanoItemInfo extends AItemInfo {
    /**
     * Kept for the lazy string getters; the constructor calls optString on it directly, so a null
     * json throws NullPointerException.
     */
    private final JSONObject mOriginalJson;
    private double mRewardPoints;
    private double mRewardBonusPoints;
    private double mPrice;

    public GalvanoItemInfo(JSONObject json) {
        mOriginalJson = json;
        // optString gives "" for a missing key, and parseDouble turns that into 0. So a record
        // whose productPrice is "4.99" prices at 4.99, and one without the key prices at 0.
        mPrice = parseDouble(json.optString("productPrice"));
        mRewardPoints = parseDouble(json.optString("rewardPoints"));
        mRewardBonusPoints = parseDouble(json.optString("rewardBonusPoints"));
    }

    @Override
    public String getProductId() {
        return mOriginalJson.optString("productId");
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public String getTitle() {
        return mOriginalJson.optString("productName");
    }

    @Override
    public String getDescription() {
        return mOriginalJson.optString("productDescription");
    }

    @Override
    public double getPrice() {
        return mPrice;
    }

    @Override
    public String getCurrency() {
        return mOriginalJson.optString("currencyCode");
    }

    @Override
    public String getCurrencySymbol() {
        return mOriginalJson.optString("currencySymbol");
    }

    @Override
    public double getOriginalPrice() {
        return mPrice;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getDisplayPrice() {
        // optBoolean is false when the flag is missing or not a boolean, so such records fall back
        // to defaultDisplayPrice.
        boolean existCurrencyInfo = mOriginalJson.optBoolean("existCurrencyInfo");
        if (existCurrencyInfo) {
            return mOriginalJson.optString("displayPrice");
        } else {
            return mOriginalJson.optString("defaultDisplayPrice");
        }
    }

    @Override
    public double getRewardPoints() {
        return mRewardPoints;
    }

    @Override
    public double getRewardBonusPoints() {
        return mRewardBonusPoints;
    }

    /**
     * Any text Double.parseDouble rejects, including the empty string, becomes 0 rather than an
     * error.
     */
    private double parseDouble(String numberString) {
        try {
            return Double.parseDouble(numberString);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
