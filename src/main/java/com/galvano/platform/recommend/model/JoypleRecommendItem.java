package com.galvano.platform.recommend.model;

import com.galvano.platform.recommend.ItemType;

import org.json.JSONObject;

/** A recommended item: its product ID, the list it came in and its rank there (1 first). */
public class JoypleRecommendItem {
    private final String mProductId;
    private final ItemType mType;
    private final int mRank;

    public JoypleRecommendItem(JSONObject apiResultData, ItemType type) {
        mProductId = apiResultData.optString("product_id");
        mType = type;
        mRank = apiResultData.optInt("rank");
    }

    public String getProductId() {
        return mProductId;
    }

    public ItemType getType() {
        return mType;
    }

    public int getRank() {
        return mRank;
    }
}
