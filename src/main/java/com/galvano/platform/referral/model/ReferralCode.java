package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** The signed-in user's own invite code and the link that invites a friend with it. */
public class ReferralCode {
    private final String mCode;
    private final String mInviteUrl;

    public ReferralCode(JSONObject apiResultData) {
        mCode = apiResultData.optString("code");
        mInviteUrl = apiResultData.optString("invite_url");
    }

    public String getCode() {
        return mCode;
    }

    public String getInviteUrl() {
        return mInviteUrl;
    }
}
