package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** A registered invite code and the credit its registration gave the user. */
public class RegisterCodeInfo {
    private final String mCode;
    private final int mCredit;

    public RegisterCodeInfo(JSONObject apiResultData) {
        mCode = apiResultData.optString("code");
        mCredit = apiResultData.optInt("credit");
    }

    public String getCode() {
        return mCode;
    }

    public int getCredit() {
        return mCredit;
    }
}
