/*
 * Holds one image notice parsed from a JSON object: two image paths, frequency settings, two long
 * time values, top, rate and order integers, and game servers split from the comma-separated
 * gserver string. Absent keys keep org.json defaults, so after parsing a zero cannot be told apart
 * from a missing key. toString prints every field.
 */
package com.galvano.platform.common.notice.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ImageNoticeInfo{
    private String mRawData;
    private int mIdx;
    private String mTitle;
    private String mUrl;
    private String mImagePath;
    private String mImagePath2;
    private int mPlatform;
    private boolean mbFrequency;
    private int mFrequencyTime;
    /**
     * current_time and end_time are read with optLong, so values beyond the int range are kept;
     * absent keys give 0.
     */
    private long mCurrentTime;
    private long mEndTime;
    /**
     * Kept as the raw int from is_top, not turned into a boolean.
     */
    private int mIsTop;
    private int mRate;
    private int mOrder;
    /**
     * Replaced by the constructor whenever it gets an object: a growable LinkedList when gserver
     * is blank, otherwise a fixed-size Arrays.asList view that rejects add and remove.
     */
    private List<String> mGameServers = new LinkedList<>();

    /**
     * A null object leaves every field at its default: null strings, zeros, false, and an empty
     * game-server list.
     */
    public ImageNoticeInfo(JSONObject apiResultData) {
        if (apiResultData == null) {
            return;
        }

        mRawData = apiResultData.toString();
        // Numbers sent as strings, such as "12", still parse through optInt; text that is not a
        // number gives 0.
        mIdx = apiResultData.optInt("idx");
        mTitle = apiResultData.optString("title");
        mUrl = apiResultData.optString("url");
        mImagePath = apiResultData.optString("image_path");
        // image_path2 is read on its own; an absent key gives an empty string, not null.
        mImagePath2 = apiResultData.optString("image_path2");
        mPlatform = apiResultData.optInt("platform");
        mbFrequency = apiResultData.optBoolean("frequency");
        mFrequencyTime = apiResultData.optInt("frequency_time");
        mCurrentTime = apiResultData.optLong("current_time");
        mEndTime = apiResultData.optLong("end_time");
        mIsTop = apiResultData.optInt("is_top");
        mRate = apiResultData.optInt("rate");
        mOrder = apiResultData.optInt("order");

        String gameServers = apiResultData.optString("gserver");
        // An empty string, a single space or the literal text null are all read as no servers.
        if(gameServers.equals("") || gameServers.equals(" ") || gameServers.equals("null")){
            mGameServers = new LinkedList<>();
        } else {
            // For "a,b" this yields "a" and "b"; a value with no comma becomes a one-item list.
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

    public String getImagePath() {
        return mImagePath;
    }

    public String getImagePath2() {
        return mImagePath2;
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

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getIsTop() {
        return mIsTop;
    }

    public int getRate() {
        return mRate;
    }

    public int getOrder() {
        return mOrder;
    }

    public List<String> getGameServers() {
        return mGameServers;
    }

    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder();

        builder.append("---ImageNoticeInfo---");
        builder.append("\nRawData : ");
        builder.append(getRawData());

        builder.append("\nIdx : ");
        builder.append(getIdx());

        builder.append("\nTitle : ");
        builder.append(getTitle());

        builder.append("\nUrl : ");
        builder.append(getUrl());

        // These labels keep the field prefix, as in mImagePath, unlike the other lines.
        builder.append("\nmImagePath : ");
        builder.append(getImagePath());

        builder.append("\nmImagePath2 : ");
        builder.append(getImagePath2());

        builder.append("\nPlatform : ");
        builder.append(getPlatform());

        builder.append("\nFrequency : ");
        builder.append(isFrequency());

        builder.append("\nFrequencyTime : ");
        builder.append(getFrequencyTime());

        builder.append("\nCurrentTime : ");
        builder.append(getCurrentTime());

        builder.append("\nEndTime : ");
        builder.append(getEndTime());

        builder.append("\nIsTop : ");
        builder.append(getIsTop());

        builder.append("\nRate : ");
        builder.append(getRate());

        builder.append("\nmOrder : ");
        builder.append(getOrder());

        builder.append("\n-GameServers-\n");
        // Every server, the last included, is followed by ", ".
        for(String serverInfo : getGameServers()){
            builder.append(serverInfo);
            builder.append(", ");
        }

        builder.append("----------------------\n");

        return builder.toString();
    }
}
