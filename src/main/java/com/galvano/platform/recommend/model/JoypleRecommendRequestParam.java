package com.galvano.platform.recommend.model;

import java.util.ArrayList;
import java.util.List;

/** What a recommendation is asked for: the product IDs of the shop's items to choose from. */
public class JoypleRecommendRequestParam {
    private final List<String> mProductIds;

    public JoypleRecommendRequestParam(List<String> productIds) {
        mProductIds = new ArrayList<>(productIds);
    }

    public List<String> getProductIds() {
        return mProductIds;
    }
}
