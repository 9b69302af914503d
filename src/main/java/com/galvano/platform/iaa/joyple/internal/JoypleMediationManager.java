/*
 * Process-wide singleton, created lazily through the holder class, that creates and tracks
 * rewarded ad views by a random UUID. createRewardedAdView skips rendering when the data allows an
 * ad-free reward. Otherwise it stores the view in a concurrent map before rendering and removes it
 * if rendering fails. Callers later fetch or remove the view by id.
 */
package com.galvano.platform.iaa.joyple.internal;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleIAAJoypleData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Joyple Mediation 중개 관리 클래스
 */
public class JoypleMediationManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleMediationManager.class);

    public static JoypleMediationManager GetInstance() {
        return JoypleMediationManagerHolder.INSTANCE;
    }

    private static final class JoypleMediationManagerHolder {
        static final JoypleMediationManager INSTANCE = new JoypleMediationManager();
    }

    private JoypleMediationManager() {

    }

    public void createRewardedAdView(JoypleIAAData joypleIAAData, IJoypleResultCallback<String> callback) {
        String uniqId = UUID.randomUUID().toString();

        // In the ad-free case no view is stored, so getRewaredAdView returns null for this id.
        if(checkAdFreeRewardsAvailability(joypleIAAData)) {
            callback.onResult(JoypleResult.GetSuccessResult(uniqId));
            return;
        }

        RewardedAdView rewardedAdView = new RewardedAdView(uniqId, joypleIAAData);
        // The view is stored before render, so it is already in the map while rendering and when
        // the callback runs.
        mRewardedAdViewMap.put(uniqId, rewardedAdView);

        rewardedAdView.render(result -> {
            if(!result.isSuccess()) {
                JoypleLogger.d(TAG + "RewardedAdView Create Fail!!!");
                mRewardedAdViewMap.remove(uniqId);
            }
            callback.onResult(result);
        });
    }

    /**
     * AdFree 리워드 혜택 가능 여부 체크
     * @return true : 광고없이 즉시 리워드 가능 / false : 광고 필요
     */
    public boolean checkAdFreeRewardsAvailability(JoypleIAAData joypleIAAData){
        // Default AD Video 체크
        if(joypleIAAData.isDefaultVideo()){
            // A negative time-to-reward means the reward is given without watching. For example,
            // -1 returns true, while 0 or 30 returns false.
            return (joypleIAAData.getDefaultTimeToReward() < 0);
        } else {
            if(joypleIAAData instanceof JoypleIAAJoypleData)
                return (((JoypleIAAJoypleData)joypleIAAData).getTimeToReward() < 0);
        }

        // Non-default data that is not JoypleIAAJoypleData always needs an ad.
        return false;
    }

    /**
     * uniqId 별 RewardedAdView 보관
     */
    Map<String, RewardedAdView> mRewardedAdViewMap = new ConcurrentHashMap<>();

    public RewardedAdView getRewaredAdView(String uniqId) {
        return mRewardedAdViewMap.get(uniqId);
    }

    public void removeRewaredAdView(String uniqId) {
        mRewardedAdViewMap.remove(uniqId);
    }
}
