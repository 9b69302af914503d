/*
 * Holds a Joyple house ad read from its JSON: campaign ids, HTML template, landing and video URLs,
 * seconds to reward and the reward item. Missing strings read as empty, the network type is fixed
 * to JOYPLE, and there is no network ad unit id. The log payload carries the campaign ids and the
 * user key on top of the common fields.
 */
package com.galvano.platform.iaa.model;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.iaa.AdNetworkType;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleIAAJoypleData extends JoypleIAAData {
    private final AdNetworkType mAdNetworkType = AdNetworkType.JOYPLE;
    private final String mCampaignId;          // 	string	Joyple Rewarded: 캠페인 ID
    private final String mCampaignAdId;        // 	string	Joyple Rewarded: 캠페인 광고 ID
    private final String mAdTemplateHtml;      // 	string	Joyple Rewarded: HTML 타입 광고 렌더링을 위한 html
    private final String mLandingUrl;          // 	string	Joyple Rewarded: 클릭시 이동해야 하는 URL
    private final String mVideoUrl;            // 	string	Joyple Rewarded: 비디오 URL
    private final int mTimeToReward;           // 	int	    Joyple Rewarded: 몇초 이상 시청시 보상을 제공 (default: 15초)
    private final JoypleRewardItem mRewardItem;          // 	object	보상 정보

    public JoypleIAAJoypleData(JSONObject data) {
        super(data);

        mCampaignId = data.optString("campaign_id");
        mCampaignAdId = data.optString("campaign_ad_id");
        mAdTemplateHtml = data.optString("ad_template_html");
        mLandingUrl = data.optString("landing_url");
        mVideoUrl = data.optString("video_url");
        mTimeToReward = data.optInt("time_to_reward", 15);

        JSONObject rewardObject = data.optJSONObject("reward");
        // Without a reward object the item is ("", 0); with one, a missing item_id gives "" and a
        // missing count gives 0.
        if (rewardObject != null) {
            mRewardItem = new JoypleRewardItem(rewardObject.optString("item_id"), rewardObject.optInt("count"));
        } else {
            mRewardItem = new JoypleRewardItem("", 0);
        }
    }

    @Override
    public AdNetworkType getAdNetworkType() {
        return mAdNetworkType;
    }

    @Override
    public String getAdNetworkAdUnitId() {
        // Always empty, because a house ad has no network ad unit.
        return "";
    }

    @Override
    public JoypleRewardItem getRewardItem() {
        return mRewardItem;
    }

    @Override
    public JSONObject getLogEventInfo() throws JSONException {
        // A new object is built on every call, so a placement set after construction is included,
        // and the userkey is read from JoypleGameInfoManager at that moment.
        JSONObject ret = new JSONObject();
        ret.put("campaign_id", mCampaignId);
        ret.put("campaign_ad_id", mCampaignAdId);
        ret.put("userkey", JoypleGameInfoManager.GetInstance().getIAAUserKey());
        ret.put("log_id", getLogId());
        ret.put("ad_network_type", this.mAdNetworkType.getTypeValue());
        ret.put("ad_type", this.getShowAdType().getTypeValue());
        ret.put("placement", this.getPlacement());
        return ret;
    }

    public String getAdTemplateHtml() {
        return mAdTemplateHtml;
    }

    public String getLandingUrl() {
        return mLandingUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public int getTimeToReward() {
        return mTimeToReward;
    }
}
