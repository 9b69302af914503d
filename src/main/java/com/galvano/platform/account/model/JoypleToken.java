package com.galvano.platform.account.model;

import org.json.JSONObject;

/** The token pair that a login or a refresh hands out. */
public class JoypleToken {
    private final String mAccessToken;
    private final String mRefreshToken;

    public JoypleToken(String accessToken, String refreshToken) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    /** The answer's access_token and refresh_token. */
    public JoypleToken(JSONObject json) {
        this(json.optString("access_token"), json.optString("refresh_token"));
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
