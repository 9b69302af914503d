package com.galvano.platform.account.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A platform user that a Play Games account is linked to; its user key is what LoginByPGS takes. */
public class PGSUserInfo {
    private final String mUserKey;

    /** Throws when the entry has no user_key. */
    public PGSUserInfo(JSONObject json) throws JSONException {
        mUserKey = json.getString("user_key");
    }

    public String getUserKey() {
        return mUserKey;
    }
}
