/*
 * Adapts the IAA adapter interface to house ads, where only rewarded ads are supported. To load a
 * rewarded ad, it asks the mediation manager for an id and wraps that id in a
 * JoypleMediationRewardedAd. Init, consent and ad-request checks return fixed answers.
 * Interstitial and privacy-form requests always fail with -699.
 */
package com.galvano.platform.iaa.joyple;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.IJoypleIAAAdapter;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager;
import com.galvano.platform.iaa.model.JoypleIAAData;

/**
 * 광고 클라이언트 연동 Implement 클래스
 */
public class JoypleMediationImpl implements IJoypleIAAAdapter {

    @Override
    public JoypleResult<Void> init(final Activity activity) {
        return JoypleResult.GetSuccessResult();
    }

    @Override
    public void showMediationDebugger(final Context context) {

    }

    @Override
    public void loadRewardedAd(Activity activity, JoypleIAAData joypleIAAData, final IJoypleResultCallback<JoypleRewardedAd> callback) {
        // The manager either returns a fresh id at once, when the data qualifies for an ad-free
        // reward, or renders a view first. A failed render is passed on here with its error code
        // and message.
        JoypleMediationManager.GetInstance().createRewardedAdView(joypleIAAData, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(),result.getErrorMessage()));
                return;
            }

            // The content is the id under which the manager keeps the rendered view, and the
            // rewarded ad later hands it to the activity.
            String uniq_id = result.getContent();
            callback.onResult(JoypleResult.GetSuccessResult(new JoypleMediationRewardedAd(uniq_id, joypleIAAData)));
        });

    }

    @Override
    public void showPrivacyOptionsForm(Activity activity, final IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void loadInterstitialAd(Activity activity, JoypleIAAData joypleIAAData, IJoypleResultCallback<JoypleInterstitialAd> callback) {
        // House ads are rewarded videos only.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public boolean isPrivacyOptionsRequirement() {
        return false;
    }

    @Override
    public boolean canRequestAds() {
        return true;
    }
}
