package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** A friend who registered the user's code. */
public class FriendsInfo {
    private final String mUserKey;

    public FriendsInfo(JSONObject apiResultData) {
        mUserKey = apiResultData.optString("userkey");
    }

    public String getUserKey() {
        return mUserKey;
    }
}
