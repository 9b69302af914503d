/*
 * Wraps a MaxRewardedAd that MaxMediationImpl has already loaded and turns one showing of it into
 * a reward result. showImpl first runs the inherited checkShowAd, and only if that succeeds does
 * it store the placement, install a display listener and a revenue listener on the MAX ad, and
 * call showAd. The listener records the reward MAX grants in the shared mediation data and settles
 * the outcome when the ad is hidden, logging SHOWED, CLICKED, COMPLETED or STOPPED events along
 * the way. rewardDone logs EARNED_REWARD on its own.
 */
package com.galvano.platform.iaa.max;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.iaa.EAdEventType;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.JoypleIAAMediationData;
import com.galvano.platform.iaa.model.JoypleRewardItem;

import java.util.concurrent.atomic.AtomicBoolean;

public class MaxMediationRewardedAd extends JoypleRewardedAd {
    private final JoypleIAAMediationData mJoypleIAAMediationData;
    private final MaxRewardedAd mMaxRewardedAd;
    /**
     * Set when MAX calls onUserRewarded; onAdHidden reads it to choose between success and the
     * -5006 failure.
     */
    private final AtomicBoolean mRewardFinish = new AtomicBoolean();

    public MaxMediationRewardedAd(JoypleIAAMediationData joypleIAAMediationData, MaxRewardedAd maxRewardedAd) {
        super(joypleIAAMediationData);
        this.mJoypleIAAMediationData = joypleIAAMediationData;
        this.mMaxRewardedAd = maxRewardedAd;
    }

    @Override
    public void showImpl(Activity activity, String placement, IJoypleResultCallback<JoypleRewardItem> callback) {
        checkShowAd(result -> {
            if (!result.isSuccess()) {
                // A failed check is passed on with its own code and message, and the ad is not
                // shown.
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }
            // The placement is stored before any listener is set, so every event logged below
            // carries it through getLogEventInfo.
            mJoypleIAAMediationData.setPlacement(placement);

            mMaxRewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {

                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {

                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    JoypleLogger.d("Test Max Reward");
                    // The label and amount become the reward item that onAdHidden hands back to
                    // the caller.
                    mJoypleIAAMediationData.setRewardInfo(maxReward.getLabel(), maxReward.getAmount());
                    mRewardFinish.set(true);
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.SHOWED);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    // The show is marked as ended before the callback runs, the same order
                    // onAdHidden uses, and no reward is given.
                    flagIAAShowEndAsync();
                    callback.onResult(JoypleResult.GetFailResult(maxError.getCode(), maxError.getMessage()));
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.CLICKED);
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    JoypleLogger.d("Test Max onAdHidden");
                    flagIAAShowEndAsync();
                    // Closing the ad after a reward gives COMPLETED and the reward item; closing
                    // it before the reward gives STOPPED and -5006.
                    if (mRewardFinish.get()) {
                        JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.COMPLETED);
                        callback.onResult(JoypleResult.GetSuccessResult(mJoypleIAAMediationData.getRewardItem()));
                        return;
                    }

                    JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.STOPPED);
                    callback.onResult(JoypleResult.GetFailResult(-5006, "Reward Fail"));
                }
            });

            mMaxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    Bundle params = new Bundle();
                    params.putString("mediation", maxAd.getNetworkName());
                    // The currency is always sent as USD; getRevenue() is in whole dollars, so it
                    // goes out as micros, as AdMob's value does.
                    params.putString("currency_code", "USD");
                    params.putString("country_code", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
                    params.putString("precision", maxAd.getRevenuePrecision());
                    // For example, a revenue of 0.0025 dollars is sent as 2500.0.
                    params.putDouble("value_micros", maxAd.getRevenue() * 1000000);
                    JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.AD_VALUE_RECEIVED, params);
                }
            });

            mMaxRewardedAd.showAd();
        });
    }

    @Override
    public void rewardDone() {
        JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.EARNED_REWARD);
    }
}
