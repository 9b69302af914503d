/*
 * Holds one webview notice read from a JSON object: its index, URL and promotion type, plus the
 * object's text form. A null object leaves every field at its default, and toString prints all
 * four.
 */
package com.galvano.platform.common.notice.model;

import org.json.JSONObject;

public class WebviewNoticeInfo{
    private String mRawData;
    private int mIdx;
    private String mUrl;
    private int mPromotionType;

    public WebviewNoticeInfo(JSONObject apiResultData) {
        if (apiResultData == null) {
            return;
        }

        mRawData = apiResultData.toString();
        mIdx = apiResultData.optInt("idx");
        mUrl = apiResultData.optString("url");
        // This key is camelCase promotionType, unlike the snake_case keys of the other notice
        // models; a missing key gives 0.
        mPromotionType = apiResultData.optInt("promotionType");
    }

    public String getRawData() {
        return mRawData;
    }

    public int getIdx() {
        return mIdx;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getPromotionType() {
        return mPromotionType;
    }

    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder();
        builder.append("---WebviewNoticeInfo---");
        builder.append("\nRawData : ");
        builder.append(getRawData());

        builder.append("\nIdx : ");
        builder.append(getIdx());

        builder.append("\nUrl : ");
        builder.append(getUrl());

        builder.append("\nPromotionType : ");
        builder.append(getPromotionType());

        builder.append("\n");
        return builder.toString();
    }
}
