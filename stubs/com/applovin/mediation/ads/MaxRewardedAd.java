// Stand-in for AppLovin MAX's MaxRewardedAd (outside code): one ad per unit id. Every unit has an
// ad granting one "Reward" unless tests list the unit in noFillUnits (load fails with code 204).
// showAd() plays the loaded ad at once: displayed, revenue paid (0.001 USD), rewarded, hidden;
// without a loaded ad it fails to display.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MaxRewardedAd {
    public static final Set<String> noFillUnits = new HashSet<>();

    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return ads.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        if (noFillUnits.contains(adUnitId)) {
            loaded = null;
            listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill for unit " + adUnitId));
        } else {
            loaded = new MaxAd("AppLovin", 0.001);
            listener.onAdLoaded(loaded);
        }
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        if (ad == null) {
            listener.onAdDisplayFailed(ad, new MaxError(-1, "The ad could not be displayed"));
            return;
        }
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        listener.onUserRewarded(ad, new MaxReward("Reward", 1));
        listener.onAdHidden(ad);
    }
}
