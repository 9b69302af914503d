/*
 * Connects the Google Mobile Ads SDK to the platform's ad-adapter interface and routes consent
 * checks through the AdmobGDPRManager singleton. init can run the consent update first, then
 * initializes MobileAds, waiting for completion unless a consent form has already closed. Each ad
 * load first calls checkCanLoadAd. On the -5200 consent code the rewarded path returns a
 * placeholder AdmobMediationRewardedAd with no SDK ad, flagged for the delayed consent flow, while
 * the interstitial path fails. SDK loads, the ad inspector and the privacy form are posted to the
 * main looper, and results come back through the given callbacks.
 */
package com.galvano.platform.iaa.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MutexLock;
import com.galvano.platform.iaa.AdNetworkType;
import com.galvano.platform.iaa.IJoypleIAAAdapter;
import com.galvano.platform.iaa.JoypleIAAUtils;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleIAAMediationData;

public class AdmobMediationImpl implements IJoypleIAAAdapter
{
    private static final String TAG = JoypleUtil.GetClassTagName(AdmobMediationImpl.class);
    /**
     * SDK calls that load or show UI are posted through this main-looper handler.
     */
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    public JoypleResult<Void> init(final Activity pActivity)
    {
        // When JoypleIAAUtils.enalbeTestInitFail returns true for ADMOB, init fails early with
        // -5010 before any SDK call.
        if (JoypleIAAUtils.enalbeTestInitFail(pActivity, AdNetworkType.ADMOB)) {
            return JoypleResult.GetFailResult(-5010, "Not Found Admob SDK");
        }

        // Admob GDPR 사용할 때
        if (JoypleGameInfoManager.GetInstance().isEnableAdmobGDPR()) {
            JoypleLogger.d(TAG + "IAA Admob GDPR Flow On!!");

            // Waits while consent information is updated, unless cached consent already allows
            // ads.
            final JoypleResult<Void> initResult = AdmobGDPRManager.GetInstance().init(pActivity);
            if (!initResult.isSuccess()) {
                return JoypleResult.GetFailResult(initResult);
            }

            // If consent still blocks ads after the update, MobileAds is not initialized here and
            // init fails with -5200. The SDK is initialized later, after a form closes, in
            // gdprAndShow or showPrivacyOptionsForm.
            if (!AdmobGDPRManager.GetInstance().canRequestAds()) {
                return JoypleResult.GetFailResult(-5200, "GDPR");
            }
        }

        try {
            // GDPR 화면이 표시된 후 Admob 초기화 할 때는 바로 init 하기
            if (AdmobGDPRManager.GetInstance().isOpenGDPRPopup()) {
                MobileAds.initialize(pActivity);
            } else {
                // Otherwise the caller waits on the lock until the completion listener unlocks it,
                // so init returns only after the SDK reports initialization.
                final MutexLock mutex = MutexLock.CreateLock();
                MobileAds.initialize(pActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        mutex.unlock();
                    }
                });
                mutex.lock();
            }

            return JoypleResult.GetSuccessResult();
        } catch (NoClassDefFoundError | Exception err) {
            // Catching NoClassDefFoundError lets an app built without the Mobile Ads library get
            // -5010 instead of a crash.
            return JoypleResult.GetFailResult(-5010, "Not Found Admob SDK");
        }
    }

    /**
     * pCallback gets one result: the consent check's failure, a placeholder ad, or the SDK load
     * result.
     */
    @Override
    public void loadRewardedAd(final Activity pActivity, final JoypleIAAData pJoypleIAAData, final IJoypleResultCallback<JoypleRewardedAd> pCallback)
    {
        final JoypleResult<Void> ret = AdmobGDPRManager.GetInstance().checkCanLoadAd();
        if (!ret.isSuccess()) {
            // Admob GDPR Flow 종료 시 예외
            if (ret.getErrorCode() == -5200) {
                // While consent is pending (-5200) the caller gets a success carrying a
                // placeholder with a null RewardedAd. Showing that placeholder later runs the
                // consent form and loads a real ad. Other errors, such as a stored form error,
                // fail the load.
                final AdmobMediationRewardedAd admobMediationRewardedAd = new AdmobMediationRewardedAd((JoypleIAAMediationData) pJoypleIAAData, null);
                admobMediationRewardedAd.setAdmobGDPRDelay();
                pCallback.onResult(JoypleResult.GetSuccessResult(admobMediationRewardedAd));
            } else {
                pCallback.onResult(JoypleResult.GetFailResult(ret));
            }
            return;
        }

        mUiThreadHandler.post(() -> {
            // Sets the global app volume from the game setting before every load.
            MobileAds.setAppVolume(JoypleGameInfoManager.GetInstance().getIAAVolume());

            RewardedAd.load(pActivity, pJoypleIAAData.getAdNetworkAdUnitId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    // The cast assumes rewarded-ad data is JoypleIAAMediationData, as the
                    // placeholder path also assumes.
                    JoypleIAAMediationData joypleIAAMediationData = (JoypleIAAMediationData) pJoypleIAAData;
                    // Admob Reward 보상 정보로 set
                    joypleIAAMediationData.setRewardInfo(rewardedAd.getRewardItem().getType(), rewardedAd.getRewardItem().getAmount());
                    pCallback.onResult(JoypleResult.GetSuccessResult(new AdmobMediationRewardedAd(joypleIAAMediationData, rewardedAd)));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    JoypleLogger.d("AdError : " + loadAdError);
                    // The SDK error code and message are passed on unchanged.
                    pCallback.onResult(JoypleResult.GetFailResult(loadAdError.getCode(), loadAdError.getMessage()));
                }
            });
        });
    }

    /** Loads on the main thread like a rewarded ad; while consent blocks requests the load fails. */
    @Override
    public void loadInterstitialAd(final Activity pActivity, final JoypleIAAData pJoypleIAAData, final IJoypleResultCallback<JoypleInterstitialAd> pCallback)
    {
        // Unlike the rewarded path, -5200 gets no placeholder here; the checked result is returned
        // as the failure.
        final JoypleResult<Void> ret = AdmobGDPRManager.GetInstance().checkCanLoadAd();
        if (!ret.isSuccess()) {
            pCallback.onResult(JoypleResult.GetFailResult(ret));
            return;
        }

        mUiThreadHandler.post(() -> {
            MobileAds.setAppVolume(JoypleGameInfoManager.GetInstance().getIAAVolume());

            InterstitialAd.load(pActivity, pJoypleIAAData.getAdNetworkAdUnitId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    pCallback.onResult(JoypleResult.GetSuccessResult(new AdmobMediationInterstitialAd(pJoypleIAAData, interstitialAd)));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    pCallback.onResult(JoypleResult.GetFailResult(loadAdError.getCode(), loadAdError.getMessage()));
                }
            });
        });
    }

    @Override
    public void showMediationDebugger(Context context)
    {
        // Opens the SDK's ad inspector on the main thread; its close result is ignored.
        mUiThreadHandler.post(() -> MobileAds.openAdInspector(context, new OnAdInspectorClosedListener() {
            @Override
            public void onAdInspectorClosed(AdInspectorError adInspectorError) {

            }
        }));
    }

    @Override
    public boolean isPrivacyOptionsRequirement() {
        return AdmobGDPRManager.GetInstance().isPrivacyOptionsRequirement();
    }

    @Override
    public boolean canRequestAds() {
        // Reports true before the consent manager's init has run.
        return AdmobGDPRManager.GetInstance().canRequestAds();
    }

    @Override
    public void showPrivacyOptionsForm(Activity pActivity, IJoypleResultCallback<Void> pCallback)
    {
        // The manager's form call is posted to the main thread. On an error-free close MobileAds
        // is initialized, which covers the case where init stopped at -5200 before initializing
        // the SDK. The result is then forwarded unchanged.
        mUiThreadHandler.post(() ->
                AdmobGDPRManager.GetInstance().showPrivacyOptionsForm(pActivity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (result.isSuccess()) {
                            MobileAds.initialize(pActivity);
                        }
                        pCallback.onResult(result);
                    }
                }));
    }
}
