package com.galvano.platform.iaa.model;

import com.galvano.platform.iaa.AdNetworkType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One ad answer of the ad server (/v2.1/ads) for one network. Beside the network's own fields it
 * carries the request's log id and the default ad (an HTML page and a video) that plays when
 * every network fails; once that ad's files are loaded, this entry describes the default ad.
 */
public abstract class JoypleIAAData {
    /** The kind of ad shown, as logged in "ad_type". */
    public enum ShowAdType {
        MEDIATION(1),
        JOYPLE(2),
        DEFAULT(3);

        private final int mTypeValue;

        ShowAdType(int typeValue) {
            mTypeValue = typeValue;
        }

        public int getTypeValue() {
            return mTypeValue;
        }
    }

    private final String mLogId;
    private final String mJoypleAdUnitId;
    private final String mDefaultAdVideoUrl;
    private final int mDefaultTimeToReward;
    private ShowAdType mShowAdType;
    private String mPlacement = "";
    /** The default ad page's URL, then its text once loaded. */
    private String mDefaultAdHtml;
    private String mDefaultAdVideoFilePath;

    protected JoypleIAAData(JSONObject body) {
        mLogId = body.optString("log_id");
        mJoypleAdUnitId = body.optString("joyple_ad_unit_id");
        mDefaultAdHtml = body.optString("default_ad_html_url");
        mDefaultAdVideoUrl = body.optString("default_ad_video_url");
        mDefaultTimeToReward = body.optInt("default_time_to_reward", 15);
        mShowAdType = body.optInt("ad_type") == ShowAdType.JOYPLE.getTypeValue() ? ShowAdType.JOYPLE : ShowAdType.MEDIATION;
    }

    public abstract AdNetworkType getAdNetworkType();

    public abstract String getAdNetworkAdUnitId();

    public abstract JoypleRewardItem getRewardItem();

    public abstract JSONObject getLogEventInfo() throws JSONException;

    public String getLogId() {
        return mLogId;
    }

    public ShowAdType getShowAdType() {
        return mShowAdType;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public void setPlacement(String placement) {
        mPlacement = placement;
    }

    public String getJoypleAdUnitId() {
        return mJoypleAdUnitId;
    }

    public String getDefaultAdHtml() {
        return mDefaultAdHtml;
    }

    /** Takes the default ad page's text from its loaded file. */
    public void setDefaultAdHtml(File html) throws IOException {
        mDefaultAdHtml = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
    }

    public String getDefaultAdVideoUrl() {
        return mDefaultAdVideoUrl;
    }

    /** Takes the loaded default video; from now on this entry is the default ad. */
    public void setDefaultLocalVideoPath(File video) {
        mDefaultAdVideoFilePath = video.getAbsolutePath();
        mShowAdType = ShowAdType.DEFAULT;
    }

    public boolean isDefaultVideo() {
        return mShowAdType == ShowAdType.DEFAULT;
    }

    /** Seconds of the default video to watch for the reward; below 0, the reward comes without it. */
    public int getDefaultTimeToReward() {
        return mDefaultTimeToReward;
    }

    public String getDefaultAdVideoFilePath() {
        return mDefaultAdVideoFilePath;
    }

    public String getDefaultAdTemplateHtml() {
        return mDefaultAdHtml;
    }
}
