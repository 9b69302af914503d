package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** The credit that registering an invite code gave the user. */
public class RegisterCodeInfo {
    private final int mCredit;

    public RegisterCodeInfo(JSONObject apiResultData) {
        mCredit = apiResultData.optInt("credit");
    }

    public int getCredit() {
        return mCredit;
    }
}
