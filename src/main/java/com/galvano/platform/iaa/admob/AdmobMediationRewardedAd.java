/*
 * Represents one rewarded ad from the Mobile Ads SDK, or a placeholder with no SDK ad that is
 * created while consent is pending. showImpl checks whether showing is allowed and then takes one
 * of two paths. With an SDK ad and allowed consent it shows the ad on the main thread. For a
 * placeholder, or when ads are now blocked, it ends the current show on a background thread and
 * runs gdprAndShow, which shows the consent form, initializes MobileAds, loads a fresh rewarded ad
 * for the same platform ad unit and shows it, keeping it so rewardDone is forwarded. During an SDK
 * show, the earned-reward flag decides on dismissal between a reward and a -5006 failure, and paid
 * events are logged.
 */
package com.galvano.platform.iaa.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.OnceJoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.iaa.EAdEventType;
import com.galvano.platform.iaa.JoypleIAAImpl;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.JoypleIAAMediationData;
import com.galvano.platform.iaa.model.JoypleRewardItem;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobMediationRewardedAd extends JoypleRewardedAd
{
    /**
     * The same object is passed to the superclass; placement and reward info are written into it,
     * and it goes with every event log.
     */
    private final JoypleIAAMediationData mJoypleIAAMediationData;
    /**
     * Null for the placeholder the adapter creates while consent is pending.
     */
    private final RewardedAd mAdmobRewardedAd;
    /**
     * Set by the earned-reward listener and read when the ad is dismissed; nothing in this class
     * resets it.
     */
    private final AtomicBoolean mRewardFinish = new AtomicBoolean();
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by gdprAndShow to the ad loaded after the consent form; once it is set, rewardDone goes
     * to that ad instead of logging for this one.
     */
    private JoypleRewardedAd mGDPRJoypleRewardedAd;

    public AdmobMediationRewardedAd(JoypleIAAMediationData pJoypleIAAMediationData, RewardedAd pRewardedAd) {
        super(pJoypleIAAMediationData);
        mJoypleIAAMediationData = pJoypleIAAMediationData;
        mAdmobRewardedAd = pRewardedAd;
    }

    /**
     * pCallback gets its result either from admobShow, wrapped so it fires once, or from the
     * replacement ad that gdprAndShow shows.
     */
    @Override
    public void showImpl(Activity pActivity, String pPlacementTag, IJoypleResultCallback<JoypleRewardItem> pCallback)
    {
        // Show 가능한지 확인
        checkShowAd(result -> {
            if (!result.isSuccess()) {
                pCallback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            // The placement is written into the shared data before either path runs.
            mJoypleIAAMediationData.setPlacement(pPlacementTag);

            // Admob GDPR Flow 인지 체크
            // A placeholder whose consent came later through the privacy form has no ad to show either.
            if (mAdmobRewardedAd == null || !AdmobGDPRManager.GetInstance().canRequestAds()) {
                // Background 에서
                JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, () -> {
                    // 일단 끝 전송
                    flagIAAShowEndAsync();

                    // Admob GDPR Show -> JoypleAd 다시 Load
                    gdprAndShow(pActivity, pPlacementTag, pCallback);
                });
                return;
            }

            // Show 결과에 대한 한번만 콜백을 받을 수 있도록 처리
            admobShow(pActivity, new OnceJoypleResultCallback<JoypleRewardItem>(new IJoypleResultCallback<JoypleRewardItem>() {
                @Override
                public void onResult(JoypleResult<JoypleRewardItem> rewardResult) {
                    // Ad Show 종료
                    flagIAAShowEndAsync();
                    pCallback.onResult(rewardResult);
                }
            }));
        });
    }

    @Override
    public void rewardDone()
    {
        // GDPR 종료 시 지연로딩된 JoypleRewardedAd rewardDone 함수 호출
        if (mGDPRJoypleRewardedAd != null) {
            mGDPRJoypleRewardedAd.rewardDone();
            return;
        }

        // EARNED_REWARD is logged with this ad's data, including the placement set in showImpl.
        JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.EARNED_REWARD);
    }

    /**
     * The adapter calls this on the placeholder it returns while consent is pending; it sets the
     * inherited delay flag.
     */
    public void setAdmobGDPRDelay()
    {
        mIsAdmobGDPRDelay = true;
    }

    /**
     * Runs on a background thread because show waits until the consent form closes. MobileAds is
     * initialized only when the form closes without error and ads may be requested. On any other
     * form result the reload is still tried, and a load failure is passed to pCallback.
     */
    private void gdprAndShow(final Activity pActivity, final String pPlacementTag, final IJoypleResultCallback<JoypleRewardItem> pCallback)
    {
        // Admob 광고 새로 Load 및 Show
        JoypleResult<Void> result = AdmobGDPRManager.GetInstance().show(pActivity);
        if (result.isSuccess()) {
            try {
                MobileAds.initialize(pActivity);
            } catch (NoClassDefFoundError | Exception err) {
                pCallback.onResult(JoypleResult.GetFailResult(-5010, "Not Found Admob SDK"));
                return;
            }
        }

        // Loads by the platform ad unit id rather than the network one, then shows the new ad with
        // the same placement and callback, so the caller sees the new ad's result as this show's
        // result.
        JoypleIAAImpl.GetInstance().loadRewardedAd(pActivity, mJoypleIAAMediationData.getJoypleAdUnitId(), new IJoypleResultCallback<JoypleRewardedAd>() {
            @Override
            public void onResult(JoypleResult<JoypleRewardedAd> pResult) {
                if (!pResult.isSuccess()) {
                    pCallback.onResult(JoypleResult.GetFailResult(pResult));
                    return;
                }
                JoypleRewardedAd rewardedPlatformAd = pResult.getContent();
                // Kept before showing, so a later rewardDone call reaches the ad that was actually
                // shown.
                mGDPRJoypleRewardedAd = rewardedPlatformAd;
                rewardedPlatformAd.showImpl(pActivity, pPlacementTag, pCallback);
            }
        });
    }

    private void admobShow(final Activity pActivity, final IJoypleResultCallback<JoypleRewardItem> pCallback)
    {
        // show is called before the full-screen and paid listeners are set; all three calls run in
        // one main-thread task.
        mUiThreadHandler.post(() -> {
            mAdmobRewardedAd.show(pActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    JoypleLogger.d("Admob onUserEarnedReward");
                    // Only marks the reward; the result is sent on dismissal, when this flag is
                    // read.
                    mRewardFinish.set(true);
                }
            });

            mAdmobRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    JoypleLogger.d("Admob Opened");
                    JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.SHOWED);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    JoypleLogger.d("Admob Closed");
                    // Example: a user who closes before earning the reward gets STOPPED and -5006;
                    // one who earned it gets COMPLETED and the reward item set at load.
                    if (mRewardFinish.get()) {
                        JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.COMPLETED);
                        pCallback.onResult(JoypleResult.GetSuccessResult(mJoypleIAAMediationData.getRewardItem()));
                    } else {
                        JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.STOPPED);
                        pCallback.onResult(JoypleResult.GetFailResult(-5006, "Reward Fail"));
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // No event is logged for a show failure; pCallback gets the SDK code and
                    // message.
                    pCallback.onResult(JoypleResult.GetFailResult(adError.getCode(), adError.getMessage()));
                }
            });

            mAdmobRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue value) {
                    JoypleLogger.d("AdValue\n" +
                            "PrecisionType : " + value.getPrecisionType() +
                            ", CurrencyCode : " + value.getCurrencyCode() +
                            ", Value : " + value.getValueMicros());

                    // Firebase gets the paid event only on the live server; the platform log below
                    // gets it on every server.
                    if (JoypleGameInfoManager.GetInstance().isLiveServer()) {
                        Bundle param = new Bundle();
                        param.putLong("valuemicros", value.getValueMicros());
                        param.putString("currency", value.getCurrencyCode());
                        param.putInt("precision", value.getPrecisionType());
                        param.putString("adunitid", mJoypleIAAMediationData.getAdNetworkAdUnitId());
                        param.putString("network", mAdmobRewardedAd.getResponseInfo().getMediationAdapterClassName());
                        // Micros are divided by 1,000,000 for the currency value; for example,
                        // 2500 micros becomes 0.0025.
                        param.putDouble("value", value.getValueMicros() / 1000000.0);

                        // 추가 정보 조합해서 FirebaseAnalytics 전송
                        sendFirebaseAnalytics(pActivity, param);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("mediation", mAdmobRewardedAd.getResponseInfo().getMediationAdapterClassName());
                    bundle.putString("currency_code", value.getCurrencyCode());
                    bundle.putString("precision", String.valueOf(value.getPrecisionType()));
                    // value_micros is stored as a double here, while the Firebase bundle stores
                    // valuemicros as a long.
                    bundle.putDouble("value_micros", value.getValueMicros());

                    JoypleIAAServerApi.LogEvent(mJoypleIAAMediationData, EAdEventType.AD_VALUE_RECEIVED, bundle);
                }
            });
        });
    }

    /**
     * Try catch 로 감싸서 보내기 위함
     * @param pBundle 전송 매개변수
     */
    private void sendFirebaseAnalytics(Context pContext, Bundle pBundle)
    {
        // Reflection lets this compile and run without a Firebase dependency; a missing class or
        // method throws an exception that is caught and only logged.
        try {
            Class<?> firebaseAnalytics = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstance = firebaseAnalytics.getDeclaredMethod("getInstance", Context.class);
            // getInstance is static, so it is invoked with a null target.
            Object analyticsInstance = getInstance.invoke(null, pContext);
            Method logEvent = firebaseAnalytics.getDeclaredMethod("logEvent", String.class, Bundle.class);
            logEvent.invoke(analyticsInstance, "paid_ad_impression", pBundle);
        } catch (Exception e) {
            JoypleLogger.d(e.getMessage());
        }
    }
}
