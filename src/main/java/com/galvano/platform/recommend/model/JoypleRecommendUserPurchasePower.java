package com.galvano.platform.recommend.model;

import org.json.JSONObject;

/** How much the user buys: a grade from 0 (never paid) up to 3. */
public class JoypleRecommendUserPurchasePower {
    private final int mGrade;

    public JoypleRecommendUserPurchasePower(JSONObject apiResultData) {
        mGrade = apiResultData.optInt("grade");
    }

    public int getGrade() {
        return mGrade;
    }
}
