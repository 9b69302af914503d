package com.galvano.platform.message.model;

import org.json.JSONObject;

/** The push server's answer to an ad-push consent change: when it changed, in epoch seconds. */
public class AdPushInfo {
    public static final String CHANGED_TIME = "changed_time";

    private final long changedTime;

    public AdPushInfo(JSONObject json) {
        changedTime = json.optLong(CHANGED_TIME);
    }

    public long getChangedTime() {
        return changedTime;
    }
}
