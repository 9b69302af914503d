/*
 * Shows one rewarded house ad, identified by the id from the manager, at most once. showImpl first
 * runs checkShowAd. It then either grants the reward at once in the ad-free case, logging SHOWED
 * and COMPLETED, or launches JoypleIAAActivity and maps its result to the reward item or to -5006.
 * Once finished, mbFinish makes any later show fail with -5005.
 */
package com.galvano.platform.iaa.joyple;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.EAdEventType;
import com.galvano.platform.iaa.JoypleIAAActivity;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleRewardItem;

import java.io.Serializable;

/**
 * JoypleRewardedAd 클래스의 Joyple Mediation 구현체
 */
public final class JoypleMediationRewardedAd extends JoypleRewardedAd implements Serializable {
    private final String mUniqId;
    private final JoypleIAAData mJoypleIAAData;
    /**
     * Set after either path completes and never cleared, so an instance yields at most one reward.
     */
    private boolean mbFinish = false;

    public JoypleMediationRewardedAd(String uniqId, JoypleIAAData joypleIAAData) {
        super(joypleIAAData);

        mUniqId = uniqId;
        mJoypleIAAData = joypleIAAData;
    }

    @Override
    public void showImpl(Activity activity, String placement, final IJoypleResultCallback<JoypleRewardItem> callback) {
        checkShowAd(result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }

            // Repeat calls still call flagIAAShowEndAsync before failing, as every exit after a
            // passing checkShowAd does.
            if(mbFinish) {
                flagIAAShowEndAsync();
                callback.onResult(JoypleResult.GetFailResult(-5005, "You have already watched the Ad!!"));
                return;
            }

            // Placement is written into the shared data object before the ad-free check and any
            // logging, so both paths see it.
            mJoypleIAAData.setPlacement(placement);

            // Ad-free path: no activity is started, both events are logged back to back, and the
            // reward is returned immediately.
            if(JoypleMediationManager.GetInstance().checkAdFreeRewardsAvailability(mJoypleIAAData)) {
                JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.SHOWED);
                JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.COMPLETED);

                mbFinish = true;
                flagIAAShowEndAsync();
                callback.onResult(JoypleResult.GetSuccessResult(mJoypleIAAData.getRewardItem()));
            } else {
                Intent iaaAct = new Intent(activity, JoypleIAAActivity.class);
                // The activity receives only the id, while the rendered view stays in the
                // manager's map until the result comes back.
                iaaAct.putExtra("uniq_id", mUniqId);

                ActivityResultHelper.startActivityForResult(activity, 15013, iaaAct, new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        flagIAAShowEndAsync();

                        mbFinish = true;
                        // The view is removed on every result, rewarded or not, so later lookups
                        // of this id return null.
                        JoypleMediationManager.GetInstance().removeRewaredAdView(mUniqId);

                        // The reward is granted only when the returned intent carries a true
                        // Reward extra. A null intent or a missing extra counts as failure,
                        // whatever the resultCode.
                        if (data != null && data.getBooleanExtra("Reward", false)) {
                            callback.onResult(JoypleResult.GetSuccessResult(mJoypleIAAData.getRewardItem()));
                        } else {
                            callback.onResult(JoypleResult.GetFailResult(-5006, "Reward Fail"));
                        }
                    }
                });
            }
        });

    }

    @Override
    public void rewardDone() {
        // EARNED_REWARD is logged only here, separately from showImpl, so it depends on the caller
        // invoking rewardDone after the reward.
        JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.EARNED_REWARD);
    }
}
