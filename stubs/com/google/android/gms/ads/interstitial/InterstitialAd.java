// Stand-in for Google Mobile Ads' InterstitialAd (outside code). Every unit has an ad unless tests
// list the unit in noFillUnits (load fails with code 3). show() returns at once and then plays the
// ad on the main looper: shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashSet;
import java.util.Set;

public final class InterstitialAd {
    public static final Set<String> noFillUnits = new HashSet<>();

    private FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
    };

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        if (noFillUnits.contains(adUnitId)) {
            callback.onAdFailedToLoad(new LoadAdError(3, "No ad to show for unit " + adUnitId));
        } else {
            callback.onAdLoaded(new InterstitialAd());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            contentCallback.onAdShowedFullScreenContent();
            contentCallback.onAdDismissedFullScreenContent();
        });
    }
}
