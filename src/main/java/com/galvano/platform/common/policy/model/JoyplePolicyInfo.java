package com.galvano.platform.common.policy.model;

/** One policy of the game as the server lists it: its kind, title and the page with its text. */
public class JoyplePolicyInfo {
    private final PolicyType mType;
    private final String mTitle;
    private final String mUrl;

    public JoyplePolicyInfo(PolicyType type, String title, String url) {
        mType = type;
        mTitle = title;
        mUrl = url;
    }

    public PolicyType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
