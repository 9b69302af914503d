package com.galvano.platform.account.model;

import org.json.JSONObject;

/** When and for which game the user agreed to receive ad information, and how to withdraw. */
public class JoypleAdInformaionPolicy {
    private final String mGameName;
    private final long mAgreeDate;
    private final String mWithdrawalPosition;

    public JoypleAdInformaionPolicy(JSONObject json) {
        mGameName = json.optString("game_name");
        mAgreeDate = json.optLong("agree_date");
        mWithdrawalPosition = json.optString("withdrawal_position");
    }

    public String getGameName() {
        return mGameName;
    }

    /** Seconds since the epoch. */
    public long getAgreeDate() {
        return mAgreeDate;
    }

    public String getWithdrawalPosition() {
        return mWithdrawalPosition;
    }
}
