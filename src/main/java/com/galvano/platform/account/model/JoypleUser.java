package com.galvano.platform.account.model;

import org.json.JSONObject;

/** A platform user: the user key and what the account server shows of the user. */
public class JoypleUser {
    private final String mUserKey;
    private final String mNickName;
    private final String mProfileImageUrl;

    public JoypleUser(String userKey) {
        this(userKey, "", "");
    }

    public JoypleUser(String userKey, String nickName, String profileImageUrl) {
        mUserKey = userKey;
        mNickName = nickName;
        mProfileImageUrl = profileImageUrl;
    }

    /** A user as the account server sends one: user_key, nickname, profile_image. */
    public JoypleUser(JSONObject json) {
        this(json.optString("user_key"), json.optString("nickname"), json.optString("profile_image"));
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
