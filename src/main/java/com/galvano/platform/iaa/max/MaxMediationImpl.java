/*
 * Connects the ad layer to AppLovin MAX: init starts the SDK once and returns after its completion
 * callback, and each load method creates a MAX ad for the unit id in the given data. It attaches a
 * listener and turns MAX's load outcome into a JoypleResult wrapping MaxMediationRewardedAd or
 * MaxMediationInterstitialAd. Rewarded loads add a 15-second timeout and a callback that answers
 * once, while interstitial loads report MAX's events straight through. The mute setting is pushed
 * to the SDK before every load, and the privacy and consent queries get fixed answers.
 */
package com.galvano.platform.iaa.max;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.OnceJoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.MutexLock;
import com.galvano.platform.iaa.AdNetworkType;
import com.galvano.platform.iaa.IJoypleIAAAdapter;
import com.galvano.platform.iaa.JoypleIAAUtils;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleIAAMediationData;

import java.util.Timer;
import java.util.TimerTask;

public class MaxMediationImpl implements IJoypleIAAAdapter {
    /**
     * Shared by every rewarded load on this adapter instance, so one load's timer cancel and purge
     * never overlap with another load's callback doing the same.
     */
    private final Object mLoadingCallbackLock = new Object();
    /**
     * Rewarded-load timeout in milliseconds: 15 * 1000 = 15000, which is 15 seconds.
     */
    private static final int VIDEO_TIME_OUT_VALUE = 15 * 1000;

    @Override
    public JoypleResult<Void> init(Activity activity) {
        // When JoypleIAAUtils.enalbeTestInitFail reports true for MAX, init fails with the same
        // -5016 code as a missing SDK and never touches AppLovin.
        if (JoypleIAAUtils.enalbeTestInitFail(activity, AdNetworkType.MAX)) {
            return JoypleResult.GetFailResult(-5016, "Not Found Max SDK");
        }

        try {
            // If the SDK is already initialized, success is returned at once, without setting the
            // provider again or waiting.
            if (AppLovinSdk.getInstance(activity).isInitialized()) {
                return JoypleResult.GetSuccessResult();
            }
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            // The initializeSdk completion callback unlocks this lock, and init locks on it
            // afterwards, so success is returned only after the SDK has called back; the
            // configuration it passes is not inspected.
            MutexLock lock = MutexLock.CreateLock();
            AppLovinSdk.initializeSdk(activity, configuration -> lock.unlock());
            lock.lock();
            return JoypleResult.GetSuccessResult();
        } catch (NoClassDefFoundError exception) {
            return JoypleResult.GetFailResult(-5016, "Not Found Max SDK");
        } catch (Exception e) {
            return JoypleResult.GetFailResult(-5016, "Not Found Max SDK");
        }
    }

    @Override
    public void loadRewardedAd(Activity activity, JoypleIAAData data, IJoypleResultCallback<JoypleRewardedAd> callback) {
        // Sound is muted only when the configured volume is exactly 0; a volume of 0.5 or 1.0
        // leaves it on.
        float volume = JoypleGameInfoManager.GetInstance().getIAAVolume();
        AppLovinSdk.getInstance(activity).getSettings().setMuted(volume == 0);
        // The cast requires mediation data: any other JoypleIAAData subtype throws
        // ClassCastException here, before any listener or timer exists.
        JoypleIAAMediationData joypleIAAMediationData = (JoypleIAAMediationData) data;
        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(joypleIAAMediationData.getAdNetworkAdUnitId(), activity);
        // Each load has its own timer, and only the first of its timeout and MAX's answer reaches
        // the caller.
        final Timer loadingTimer = new Timer();
        final IJoypleResultCallback<JoypleRewardedAd> onceCallback = new OnceJoypleResultCallback<>(callback);

        // Only the two load events act here; MaxMediationRewardedAd.showImpl later sets its own
        // listener on this same MaxRewardedAd for display and reward events.
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // The wrapper keeps this MaxRewardedAd and this data, so a later show plays the ad
                // that was just loaded.
                MaxMediationRewardedAd rewardedAd = new MaxMediationRewardedAd(joypleIAAMediationData, maxRewardedAd);
                synchronized (mLoadingCallbackLock) {
                    loadingTimer.cancel();
                    loadingTimer.purge();
                }
                onceCallback.onResult(JoypleResult.GetSuccessResult(rewardedAd));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                JoypleLogger.d("MaxError : " + maxError.getMessage());
                synchronized (mLoadingCallbackLock) {
                    loadingTimer.cancel();
                    loadingTimer.purge();
                }
                // The caller gets MAX's own error code and message, not the fixed -5011 that the
                // timeout sends.
                onceCallback.onResult(JoypleResult.GetFailResult(maxError.getCode(), maxError.getMessage()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }
        });

        // The timer is scheduled before loadAd() because the load callbacks cancel it. A timeout
        // ends the timer's thread too.
        loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If MAX has not answered within 15000 ms the caller gets -5011, and any MAX
                // answer after that is dropped as a second answer.
                loadingTimer.cancel();
                onceCallback.onResult(JoypleResult.GetFailResult(-5011, "Max Loading TimeOut!!!"));
            }
        }, VIDEO_TIME_OUT_VALUE);
        maxRewardedAd.loadAd();
    }

    @Override
    public void loadInterstitialAd(Activity activity, JoypleIAAData data, IJoypleResultCallback<JoypleInterstitialAd> callback) {
        AppLovinSdk.getInstance(activity).getSettings().setMuted(JoypleGameInfoManager.GetInstance().getIAAVolume() == 0);
        // A new MaxInterstitialAd is built for each load, unlike the rewarded path, which uses
        // MaxRewardedAd.getInstance.
        MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd(data.getAdNetworkAdUnitId(), activity);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // There is no timeout or once-only guard here: the callback gets whatever MAX
                // reports through these two events.
                callback.onResult(JoypleResult.GetSuccessResult(new MaxMediationInterstitialAd(data, maxInterstitialAd)));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                callback.onResult(JoypleResult.GetFailResult(maxError.getCode(), maxError.getMessage()));
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }
        });
        maxInterstitialAd.loadAd();
    }

    @Override
    public void showMediationDebugger(Context context) {
        // Opens AppLovin's mediation debugger for the SDK instance tied to this context.
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    @Override
    public void showPrivacyOptionsForm(Activity activity, IJoypleResultCallback<Void> callback) {
        // MAX privacy forms are not offered, so the callback always gets -699, and it gets it
        // before this method returns.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public boolean isPrivacyOptionsRequirement() {
        // These are fixed answers: no privacy-options step is ever reported as required, and ads
        // may always be requested.
        return false;
    }

    @Override
    public boolean canRequestAds() {
        return true;
    }
}
