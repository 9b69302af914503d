package com.galvano.platform.recommend.model;

import org.json.JSONObject;

/** How much the user buys: the total paid and a grade from 0 (never paid) up to 3. */
public class JoypleRecommendUserPurchasePower {
    private final int mGrade;
    private final double mTotalAmount;

    public JoypleRecommendUserPurchasePower(JSONObject apiResultData) {
        mGrade = apiResultData.optInt("grade");
        mTotalAmount = apiResultData.optDouble("total_amount", 0);
    }

    public int getGrade() {
        return mGrade;
    }

    public double getTotalAmount() {
        return mTotalAmount;
    }
}
