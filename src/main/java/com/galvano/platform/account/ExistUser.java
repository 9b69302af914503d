package com.galvano.platform.account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user that this device already has in the game, as /user/services tells it: the user key and
 * the types of the services linked to it. No answer (the server's -100) means no user.
 */
public class ExistUser {
    private final String mUserKey;
    private final List<String> mServiceTypes = new ArrayList<>();

    public ExistUser(JSONObject json) {
        mUserKey = json == null ? "" : json.optString("user_key");
        JSONArray services = json == null ? null : json.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            mServiceTypes.add(services.optString(i));
        }
    }

    public boolean isExistUser() {
        return !mUserKey.isEmpty();
    }

    public String getUserKey() {
        return mUserKey;
    }

    /** "guest", "google", "facebook", ... */
    public List<String> getServiceTypes() {
        return mServiceTypes;
    }
}
