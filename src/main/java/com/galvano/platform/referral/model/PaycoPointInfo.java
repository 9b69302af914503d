package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** The outcome of an exchange: the account's points and the credit left. */
public class PaycoPointInfo {
    private final int mPoint;
    private final int mCredit;

    public PaycoPointInfo(JSONObject apiResultData) {
        mPoint = apiResultData.optInt("point");
        mCredit = apiResultData.optInt("credit");
    }

    public int getPoint() {
        return mPoint;
    }

    public int getCredit() {
        return mCredit;
    }
}
