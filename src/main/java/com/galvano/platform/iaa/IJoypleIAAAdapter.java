/*
 * Declares what each ad mediation adapter supplies: setup against an activity, a mediation
 * debugger, privacy-consent checks and the privacy options form, and loading of rewarded and
 * interstitial ads. Loads take a JoypleIAAData request and deliver the typed ad object, or a
 * failure, through the callback.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.JoypleIAAData;

/**
 * Mediation adapter: init returns synchronously. The privacy form and ad loads report through
 * callbacks.
 */
public interface IJoypleIAAAdapter {

    JoypleResult<Void> init(Activity activity);

    void showMediationDebugger(Context context);

    boolean isPrivacyOptionsRequirement();

    boolean canRequestAds();

    void showPrivacyOptionsForm(Activity activity, IJoypleResultCallback<Void> callback);

    void loadRewardedAd(Activity activity, JoypleIAAData iaaData, IJoypleResultCallback<JoypleRewardedAd> rewardedAdCallback);

    void loadInterstitialAd(Activity activity, JoypleIAAData iaaData, IJoypleResultCallback<JoypleInterstitialAd> callback);
}
