package com.galvano.platform.referral.model;

import org.json.JSONObject;

/** The outcome of an exchange: the points exchanged, the account's points and the credit left. */
public class PaycoPointInfo {
    private final String mPaycoUserGameCnsltId;
    private final int mExchangePoint;
    private final int mPoint;
    private final int mCredit;

    public PaycoPointInfo(JSONObject apiResultData) {
        mPaycoUserGameCnsltId = apiResultData.optString("payco_user_game_cnslt_id");
        mExchangePoint = apiResultData.optInt("exchange_point");
        mPoint = apiResultData.optInt("point");
        mCredit = apiResultData.optInt("credit");
    }

    public String getPaycoUserGameCnsltId() {
        return mPaycoUserGameCnsltId;
    }

    public int getExchangePoint() {
        return mExchangePoint;
    }

    public int getPoint() {
        return mPoint;
    }

    public int getCredit() {
        return mCredit;
    }
}
