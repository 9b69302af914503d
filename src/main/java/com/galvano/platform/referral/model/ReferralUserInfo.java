package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** The user's own code, the code the user registered ("" if none) and how many friends joined by the user's code. */
public class ReferralUserInfo {
    private final String mCode;
    private final String mRegisteredCode;
    private final int mFriendCount;

    public ReferralUserInfo(JSONObject apiResultData) {
        mCode = apiResultData.optString("code");
        mRegisteredCode = apiResultData.optString("registered_code");
        mFriendCount = apiResultData.optInt("friend_count");
    }

    public String getCode() {
        return mCode;
    }

    public String getRegisteredCode() {
        return mRegisteredCode;
    }

    public int getFriendCount() {
        return mFriendCount;
    }
}
