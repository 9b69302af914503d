/*
 * Callers get the results of starting, loading and the privacy form through IJoypleResultCallback,
 * while the two consent checks answer at once as booleans.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;

import java.util.List;

/** The ad jobs over every network: start, load, the mediation debugger and privacy consent. */
public interface IJoypleIAAHelper {

    /**
     * The callback receives one status entry per network adapter.
     */
    void init(Activity activity, IJoypleResultCallback<List<AdNetworkAdapterStatus>> callback);

    void loadRewardedAd(Activity activity, String adUnitId, IJoypleResultCallback<JoypleRewardedAd> callback);

    void loadInterstitialAd(Activity activity, String adUnitId, IJoypleResultCallback<JoypleInterstitialAd> callback);

    /**
     * Takes a plain Context and the network whose debugger should open.
     */
    void showMediationDebugger(Context context, AdNetworkType type);

    /**
     * Answered synchronously, with no callback.
     */
    boolean isPrivacyOptionsRequirement();

    boolean canRequestAds();

    void showPrivacyOptionsForm(Activity activity, IJoypleResultCallback<Void> callback);
}
