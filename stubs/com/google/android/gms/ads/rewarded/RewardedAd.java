// Stand-in for Google Mobile Ads' RewardedAd (outside code). Every unit has an ad granting one
// "Reward" unless tests list the unit in noFillUnits (load fails with code 3). show() returns at
// once and then plays the ad on the main looper: shown, paid (1000 micros USD), reward earned,
// dismissed. Test switch: userCloses (dismissed before the reward).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.HashSet;
import java.util.Set;

public final class RewardedAd {
    public static final Set<String> noFillUnits = new HashSet<>();
    public static boolean userCloses;

    private final RewardItem reward = new RewardItem("Reward", 1);
    private FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener paidListener;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        if (noFillUnits.contains(adUnitId)) {
            callback.onAdFailedToLoad(new LoadAdError(3, "No ad to show for unit " + adUnitId));
        } else {
            callback.onAdLoaded(new RewardedAd());
        }
    }

    public RewardItem getRewardItem() {
        return reward;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(RewardedAd.class.getName());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            contentCallback.onAdShowedFullScreenContent();
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(1, "USD", 1000));
            }
            if (!userCloses) {
                listener.onUserEarnedReward(reward);
            }
            contentCallback.onAdDismissedFullScreenContent();
        });
    }
}
