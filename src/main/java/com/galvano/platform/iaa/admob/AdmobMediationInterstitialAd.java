/*
 * Wraps a loaded AdMob interstitial so that show() plays it on the main thread. A content callback
 * set just before each show logs SHOWED and COMPLETED to the ad server and turns a dismissal into
 * success, or a show failure into AdMob's error.
 */
package com.galvano.platform.iaa.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.EAdEventType;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.model.JoypleIAAData;

/** A loaded AdMob interstitial ad, shown on the main thread. */
public class AdmobMediationInterstitialAd extends JoypleInterstitialAd
{
    private final InterstitialAd mInterstitialAd;
    /**
     * Bound to the main looper, so showImpl may be called from any thread.
     */
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

    public AdmobMediationInterstitialAd(JoypleIAAData joypleIAAData, InterstitialAd interstitialAd)
    {
        super(joypleIAAData);
        mInterstitialAd = interstitialAd;
    }

    @Override
    protected void showImpl(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // The content callback is set and show() is called in the same posted task, so the
        // callback is in place before the ad can report anything.
        mUiThreadHandler.post(() -> {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.SHOWED);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Logged before the game hears success, so the completion log is sent even if
                    // the callback throws.
                    JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.COMPLETED);
                    callback.onResult(JoypleResult.GetSuccessResult());
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // AdMob's own code and message pass straight to the caller.
                    callback.onResult(JoypleResult.GetFailResult(adError.getCode(), adError.getMessage()));
                }
            });
            mInterstitialAd.show(activity);
        });
    }
}
