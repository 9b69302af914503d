package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** A Payco account linked to the user: the ID to exchange points with, and its points. */
public class PaycoUserInfo {
    private final String mPaycoUserGameCnsltId;
    private final int mPoint;

    public PaycoUserInfo(JSONObject apiResultData) {
        mPaycoUserGameCnsltId = apiResultData.optString("payco_user_game_cnslt_id");
        mPoint = apiResultData.optInt("point");
    }

    public String getPaycoUserGameCnsltId() {
        return mPaycoUserGameCnsltId;
    }

    public int getPoint() {
        return mPoint;
    }
}
