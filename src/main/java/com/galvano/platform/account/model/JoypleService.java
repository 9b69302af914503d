package com.galvano.platform.account.model;

import org.json.JSONObject;

/** An outside account linked to a platform user: its type ("google", ...) and its own user id. */
public class JoypleService {
    private final String mServiceType;
    private final String mThirdUserId;

    public JoypleService(JSONObject json) {
        mServiceType = json.optString("service_type");
        mThirdUserId = json.optString("third_user_id");
    }

    public String getServiceType() {
        return mServiceType;
    }

    public String getThirdUserId() {
        return mThirdUserId;
    }
}
