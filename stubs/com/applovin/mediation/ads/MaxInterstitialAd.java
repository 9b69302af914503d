// Stand-in for AppLovin MAX's MaxInterstitialAd (outside code). Every unit has an ad unless tests
// list the unit in noFillUnits (load fails with code 204). showAd() plays the loaded ad at once:
// displayed, then hidden; without a loaded ad it fails to display.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashSet;
import java.util.Set;

public final class MaxInterstitialAd {
    public static final Set<String> noFillUnits = new HashSet<>();

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loaded;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (noFillUnits.contains(adUnitId)) {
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
            listener.onAdDisplayFailed(null, new MaxError(-1, "The ad could not be displayed"));
            return;
        }
        listener.onAdDisplayed(ad);
        listener.onAdHidden(ad);
    }
}
