package com.galvano.platform.account.model;

import org.json.JSONObject;

/** A platform user: the user key and what the account server shows of the user. */
public class JoypleUser {
    private final String mUserKey;
    private final String mNickName;
    private final String mProfileImageUrl;

    /** A user as the account server sends one: user_key, nickname, profile_image. */
    public JoypleUser(JSONObject json) {
        mUserKey = json.optString("user_key");
        mNickName = json.optString("nickname");
        mProfileImageUrl = json.optString("profile_image");
    }

    public String getUserKey() {
        return mUserKey;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getProfileImageUrl() {
        return mProfileImageUrl;
    }
}
