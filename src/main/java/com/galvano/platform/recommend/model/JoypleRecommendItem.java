package com.galvano.platform.recommend.model;

import com.galvano.platform.recommend.ItemType;

import org.json.JSONObject;

/** A recommended item: its product ID and the list it came in (the list is in rank order). */
public class JoypleRecommendItem {
    private final String mProductId;
    private final ItemType mType;

    public JoypleRecommendItem(JSONObject apiResultData, ItemType type) {
        mProductId = apiResultData.optString("product_id");
        mType = type;
    }

    public String getProductId() {
        return mProductId;
    }

    public ItemType getType() {
        return mType;
    }
}
