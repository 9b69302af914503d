package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** The credit the user can still spend. */
public class CreditInfo {
    private final int mCredit;

    public CreditInfo(JSONObject apiResultData) {
        mCredit = apiResultData.optInt("credit");
    }

    public int getCredit() {
        return mCredit;
    }
}
