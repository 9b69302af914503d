/*
 * Holds one general notice parsed from a JSON object: text fields, platform, a display-frequency
 * flag with its time value, and the game servers taken from the comma-separated gserver string.
 * Missing keys keep the org.json defaults, and toString dumps every field.
 */
package com.galvano.platform.common.notice.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommonNoticeInfo {
    private String mRawData;
    private int mIdx;
    private String mTitle;
    private String mUrl;
    private String mContent;
    private int mPlatform;
    private boolean mbFrequency;
    private int mFrequencyTime;
    /**
     * The constructor swaps this for a new LinkedList or for a fixed-size Arrays.asList view, on
     * which add and remove throw UnsupportedOperationException.
     */
    private List<String> mGameServers = new LinkedList<>();

    /**
     * A null object leaves every field at its default: null strings, zero ints, false, and an empty
     * game-server list.
     */
    public CommonNoticeInfo(JSONObject apiResultData) {
        if (apiResultData == null) {
            return;
        }

        mRawData = apiResultData.toString();
        mIdx = apiResultData.optInt("idx");
        mTitle = apiResultData.optString("title");
        mUrl = apiResultData.optString("url");
        mContent = apiResultData.optString("content");
        mPlatform = apiResultData.optInt("platform");
        // optBoolean accepts true or the string "true" in any case; a missing key gives false, and
        // a missing frequency_time gives 0.
        mbFrequency = apiResultData.optBoolean("frequency");
        mFrequencyTime = apiResultData.optInt("frequency_time");

        String gameServers = apiResultData.optString("gserver");
        // An empty string, one space or the text null mean no servers; any other value, even two
        // spaces, is split.
        if(gameServers.equals("") || gameServers.equals(" ") || gameServers.equals("null")){
            mGameServers = new LinkedList<>();
        } else {
            // For "3,5,9" this gives "3", "5" and "9"; spaces around commas stay inside the items.
            mGameServers = Arrays.asList(gameServers.split(","));
        }

    }

    public String getRawData() {
        return mRawData;
    }

    public int getIdx() {
        return mIdx;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContent() {
        return mContent;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public boolean isFrequency() {
        return mbFrequency;
    }

    public int getFrequencyTime() {
        return mFrequencyTime;
    }

    public List<String> getGameServers() {
        return mGameServers;
    }

    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder();

        builder.append("---CommonNoticeInfo---");
        builder.append("\nRawData : ");
        builder.append(getRawData());

        builder.append("\nIdx : ");
        builder.append(getIdx());

        builder.append("\nTitle : ");
        builder.append(getTitle());

        builder.append("\nUrl : ");
        builder.append(getUrl());

        builder.append("\nContent : ");
        builder.append(getContent());

        builder.append("\nPlatform : ");
        builder.append(getPlatform());

        builder.append("\nFrequency : ");
        builder.append(isFrequency());

        builder.append("\nFrequencyTime : ");
        builder.append(getFrequencyTime());

        builder.append("\n-GameServers-\n");
        // Each server gets a trailing ", ", the last one included.
        for(String serverInfo : getGameServers()){
            builder.append(serverInfo);
            builder.append(", ");
        }

        builder.append("----------------------\n");

        return builder.toString();
    }
}
