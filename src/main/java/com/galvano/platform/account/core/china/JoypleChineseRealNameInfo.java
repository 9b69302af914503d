package com.galvano.platform.account.core.china;

import org.json.JSONObject;

/** What the server knows of a real name: whether it is there, and whether its holder is an adult. */
public class JoypleChineseRealNameInfo {
    private final boolean mExist;
    private final boolean mAdult;

    public JoypleChineseRealNameInfo(JSONObject json) {
        mExist = json.optInt("exist") == 1;
        mAdult = json.optInt("adult") == 1;
    }

    public boolean isExist() {
        return mExist;
    }

    public boolean isAdult() {
        return mAdult;
    }
}
