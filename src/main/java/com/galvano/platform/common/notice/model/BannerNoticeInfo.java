/*
 * Holds one banner notice read from a JSON object, with missing keys left at org.json defaults and
 * the gserver text split into a list of game servers. toString prints every field for logging.
 */
package com.galvano.platform.common.notice.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class BannerNoticeInfo{
    private String mRawData;
    private int mIdx;
    private String mTitle;
    private String mUrl;
    private String mBannerPath;
    private int mPlatform;
    /**
     * Replaced by the constructor whenever it gets an object: a growable LinkedList when no
     * servers are given, otherwise a fixed-size list from Arrays.asList.
     */
    private List<String> mGameServers = new LinkedList<>();

    /**
     * A null object leaves every field at its default; the game-server list stays empty.
     */
    public BannerNoticeInfo(JSONObject apiResultData) {
        if (apiResultData == null) {
            return;
        }

        mRawData = apiResultData.toString();
        // optInt gives 0 and optString an empty string when the key is absent.
        mIdx = apiResultData.optInt("idx");
        mTitle = apiResultData.optString("title");
        mUrl = apiResultData.optString("url");
        mBannerPath = apiResultData.optString("banner_path");
        mPlatform = apiResultData.optInt("platform");

        String gameServers = apiResultData.optString("gserver");
        // An empty string, a single space or the literal text null all count as no servers.
        if(gameServers.equals("") || gameServers.equals(" ") || gameServers.equals("null")){
            mGameServers = new LinkedList<>();
        } else {
            // split keeps spaces and drops trailing empty parts, so "1, 2," gives "1" and " 2".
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

    public String getBannerPath() {
        return mBannerPath;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public List<String> getGameServers() {
        return mGameServers;
    }

    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder();

        builder.append("---BannerNoticeInfo---");
        builder.append("\nRawData : ");
        builder.append(getRawData());

        builder.append("\nIdx : ");
        builder.append(getIdx());

        builder.append("\nTitle : ");
        builder.append(getTitle());

        builder.append("\nUrl : ");
        builder.append(getUrl());

        builder.append("\nBannerPath : ");
        builder.append(getBannerPath());

        builder.append("\nPlatform : ");
        builder.append(getPlatform());

        builder.append("\n-GameServers-\n");
        // Every server, the last included, is followed by ", ", and no newline comes before the
        // closing dashes.
        for(String serverInfo : getGameServers()){
            builder.append(serverInfo);
            builder.append(", ");
        }

        builder.append("----------------------\n");

        return builder.toString();
    }

}
