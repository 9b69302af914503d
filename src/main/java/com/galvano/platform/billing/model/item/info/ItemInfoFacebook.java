/*
 * Adapts one product entry of the Facebook catalog, held as JSON, to AItemInfo: each getter reads
 * its own key, so a missing key gives "" (or 0 for the price) instead of throwing.
 */
package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;

import org.json.JSONObject;

/** One product of the Facebook cloud-gaming catalog. */
public class ItemInfoFacebook extends AItemInfo {
    private final JSONObject mJson;

    public ItemInfoFacebook(JSONObject json) {
        mJson = json;
    }

    @Override
    public String getProductId() {
        return mJson.optString("productID");
    }

    @Override
    public String getItemType() {
        // Every Facebook product counts as a one-time purchase; none is reported as a
        // subscription.
        return "inapp";
    }

    @Override
    public String getTitle() {
        return mJson.optString("title");
    }

    @Override
    public String getDescription() {
        return mJson.optString("description");
    }

    @Override
    public double getPrice() {
        return mJson.optDouble("priceAmount", 0);
    }

    @Override
    public String getDisplayPrice() {
        return mJson.optString("price");
    }

    @Override
    public String getIconUrl() {
        return mJson.optString("imageURI");
    }

    @Override
    public String getCurrency() {
        return mJson.optString("priceCurrencyCode");
    }

    @Override
    public double getOriginalPrice() {
        // No separate list price is read, so the original price always equals the price.
        return getPrice();
    }

    @Override
    public String getCurrencySymbol() {
        // Derived from the display price with its digits, separators and spaces stripped, e.g.
        // "₩5,500" gives "₩".
        return BillingUtils.GetCurrencySymbol(getDisplayPrice());
    }
}
