/*
 * Describes one mediation candidate: the shared ad-unit JSON plus one ad_networks entry that gives
 * the network's unit id and type. Its reward starts out empty and is filled by setRewardInfo when
 * MAX grants one, and its log payload includes the network unit id.
 */
package com.galvano.platform.iaa.model;

import com.galvano.platform.iaa.AdNetworkType;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleIAAMediationData extends JoypleIAAData{
    private final String mAdNetworkAdUnitId;            // 	string	네트워크 광고 ID
    private final AdNetworkType mAdNetworkType;
    /**
     * Not final: it stays null until setRewardInfo or the first getRewardItem call.
     */
    private JoypleRewardItem mRewardItem;

    public JoypleIAAMediationData(JSONObject data, JSONObject ad_network) {
        super(data);

        mAdNetworkAdUnitId = ad_network.optString("ad_network_ad_unit_id");
        // A missing ad_network_type passes -1 to AdNetworkType.valueOf.
        mAdNetworkType = AdNetworkType.valueOf(ad_network.optInt("ad_network_type", -1));
    }

    @Override
    public AdNetworkType getAdNetworkType() {
        return mAdNetworkType;
    }

    @Override
    public String getAdNetworkAdUnitId() {
        return mAdNetworkAdUnitId;
    }

    @Override
    public JoypleRewardItem getRewardItem() {
        // Before any reward is recorded the item becomes ("", 0), and that default stays until
        // setRewardInfo replaces it.
        if (mRewardItem == null) {
            mRewardItem = new JoypleRewardItem("", 0);
        }
        return mRewardItem;
    }

    @Override
    public JSONObject getLogEventInfo() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("log_id", getLogId());
        ret.put("ad_network_type", this.mAdNetworkType.getTypeValue());
        ret.put("ad_type", this.getShowAdType().getTypeValue());
        ret.put("placement", this.getPlacement());
        ret.put("ad_network_ad_unit_id", mAdNetworkAdUnitId);
        return ret;
    }

    /**
     * Replaces any earlier reward; MaxMediationRewardedAd calls it from onUserRewarded.
     */
    public void setRewardInfo(String rewardName, int rewardAmount){
        mRewardItem = new JoypleRewardItem(rewardName, rewardAmount);
    }
}
