/*
 * Turns one notice API result into four typed lists, one for each array key, and keeps the
 * original JSON for callers that need fields the models lack. The constructor fills each list once
 * through crateNoticeInfo. The getters hand back those same lists, and toString prints the raw
 * data followed by each section.
 */
package com.galvano.platform.common.notice;

import com.galvano.platform.common.notice.model.BannerNoticeInfo;
import com.galvano.platform.common.notice.model.CommonNoticeInfo;
import com.galvano.platform.common.notice.model.ImageNoticeInfo;
import com.galvano.platform.common.notice.model.WebviewNoticeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoypleNoticeInfos {
    private JSONObject mRawData;
    private List<CommonNoticeInfo> mCommonNoticeInfos;
    private List<ImageNoticeInfo> mImageNoticeInfos;
    private List<BannerNoticeInfo> mBannerNoticeInfos;
    private List<WebviewNoticeInfo> mWebviewNoticeInfos;

    /**
     * apiResult must not be null; a key that is missing or not an array gives an empty list, so no
     * getter returns null.
     */
    public JoypleNoticeInfos(JSONObject apiResult) {
        mRawData = apiResult;
        mCommonNoticeInfos = crateNoticeInfo(CommonNoticeInfo.class, apiResult.optJSONArray("noticeList"));
        mImageNoticeInfos = crateNoticeInfo(ImageNoticeInfo.class, apiResult.optJSONArray("imageNoticeList"));
        mBannerNoticeInfos = crateNoticeInfo(BannerNoticeInfo.class, apiResult.optJSONArray("bannerNoticeList"));
        mWebviewNoticeInfos = crateNoticeInfo(WebviewNoticeInfo.class, apiResult.optJSONArray("webviewNoticeList"));
    }

    /**
     * Builds each element by reflection through a constructor of clazz that takes a single
     * JSONObject, so every model passed here needs one.
     */
    private static <T> List<T> crateNoticeInfo(Class<T> clazz, JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<T>();
        }
        List<T> noticInfos = new ArrayList<T>();
        for (int i = 0; i < jsonArray.length(); i++)
            try {
                // optJSONObject returns null for an entry that is not an object, so that entry is
                // built from null and keeps the model's default fields.
                noticInfos.add(clazz.getDeclaredConstructor(JSONObject.class).newInstance(jsonArray.optJSONObject(i)));
            } catch (Exception exception) {}
        return noticInfos;
    }
    public String getRawData() {
        // Serializes the stored object again on each call.
        return this.mRawData.toString();
    }

    /**
     * Returns the very object given to the constructor, so changes to it also show in getRawData
     * and toString.
     */
    public JSONObject getRawDataWithJson() {
        return this.mRawData;
    }

    /**
     * These return the internal ArrayLists, so changes made through them alter this object.
     */
    public List<CommonNoticeInfo> getCommonNoticeInfos() { return this.mCommonNoticeInfos; }
    public List<ImageNoticeInfo> getImageNoticeInfos() { return this.mImageNoticeInfos; }
    public List<BannerNoticeInfo> getBannerNoticeInfos() { return this.mBannerNoticeInfos; }
    public List<WebviewNoticeInfo> getWebviewNoticeInfos() { return this.mWebviewNoticeInfos; }

    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder();
        builder.append("--------JoypleNoticeInfos------\n\nRawData : ");
        builder.append(this.mRawData);
        builder.append("\n--------CommonNoticeInfos------\n");
        for(CommonNoticeInfo info : getCommonNoticeInfos()){
            builder.append(info);
            builder.append("\n");
        }
        builder.append("-------------------------------\n--------ImageNoticeInfos------\n");
        for(ImageNoticeInfo info : getImageNoticeInfos()){
            builder.append(info);
            builder.append("\n");
        }
        builder.append("-------------------------------\n--------BannerNoticeInfos------\n");
        for(BannerNoticeInfo info : getBannerNoticeInfos()){
            builder.append(info);
            builder.append("\n");
        }
        builder.append("-------------------------------\n--------WebviewNoticeInfos------\n");
        for(WebviewNoticeInfo info : getWebviewNoticeInfos()){
            builder.append(info);
            builder.append("\n");
        }
        builder.append("-------------------------------\n");
        return builder.toString();
    }
}
