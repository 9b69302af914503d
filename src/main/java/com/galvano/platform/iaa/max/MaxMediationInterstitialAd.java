/*
 * Wraps a loaded MAX interstitial, whose show runs on the calling thread. A listener set just
 * before showAd() logs display, click and close events to the ad server and reports close as
 * success or a display failure with MAX's error.
 */
package com.galvano.platform.iaa.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.EAdEventType;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.model.JoypleIAAData;

/** A loaded MAX interstitial ad. */
public class MaxMediationInterstitialAd extends JoypleInterstitialAd {
    private final MaxInterstitialAd mMaxInterstitialAd;

    public MaxMediationInterstitialAd(JoypleIAAData joypleIAAData, MaxInterstitialAd maxInterstitialAd) {
        super(joypleIAAData);
        mMaxInterstitialAd = maxInterstitialAd;
    }

    /**
     * Unlike the AdMob ad, nothing is posted to the main thread here; the caller's thread runs
     * showAd().
     */
    @Override
    protected void showImpl(Activity activity, IJoypleResultCallback<Void> callback) {
        // Replaces the loading listener, as the rewarded ad does.
        mMaxInterstitialAd.setListener(new MaxAdListener() {
            // The ad is already loaded, so load events need no handling.
            @Override
            public void onAdLoaded(MaxAd maxAd) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.SHOWED);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // MAX's code and message pass straight to the caller.
                callback.onResult(JoypleResult.GetFailResult(maxError.getCode(), maxError.getMessage()));
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                // Clicks are only logged; the game's callback is not called.
                JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.CLICKED);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // Closing the ad counts as completion: logged first, then success.
                JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.COMPLETED);
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
        // Called after the listener is set, so every display event reaches it.
        mMaxInterstitialAd.showAd();
    }
}
