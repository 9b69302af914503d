package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** A friend who registered the user's code, and when (milliseconds since the epoch). */
public class FriendsInfo {
    private final String mUserKey;
    private final long mRegisterDate;

    public FriendsInfo(JSONObject apiResultData) {
        mUserKey = apiResultData.optString("userkey");
        mRegisterDate = apiResultData.optLong("register_date");
    }

    public String getUserKey() {
        return mUserKey;
    }

    public long getRegisterDate() {
        return mRegisterDate;
    }
}
