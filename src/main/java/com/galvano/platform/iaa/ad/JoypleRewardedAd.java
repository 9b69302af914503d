package com.galvano.platform.iaa.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleRewardItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A loaded rewarded ad, one subclass per network. showImpl() plays it; the callback gets the reward
 * item when the ad was watched, else a failure. Once the game has given the reward it calls
 * rewardDone(), which logs EARNED_REWARD. Only one ad shows at a time.
 */
public abstract class JoypleRewardedAd {
    private static final AtomicBoolean sShowing = new AtomicBoolean();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Set on an AdMob ad handed out while consent still blocks ad requests. */
    protected boolean mIsAdmobGDPRDelay;

    /** Each network's ad keeps the data in a field of its own type. */
    protected JoypleRewardedAd(JoypleIAAData joypleIAAData) {
    }

    public abstract void showImpl(Activity activity, String placement, IJoypleResultCallback<JoypleRewardItem> callback);

    public abstract void rewardDone();

    /** Succeeds and marks an ad as showing when none is; else fails with -5008. */
    protected void checkShowAd(IJoypleResultCallback<Void> callback) {
        if (sShowing.compareAndSet(false, true)) {
            callback.onResult(JoypleResult.GetSuccessResult());
        } else {
            callback.onResult(JoypleResult.GetFailResult(-5008, "Another ad is showing"));
        }
    }

    /** Clears the showing mark from the main thread's queue. */
    protected void flagIAAShowEndAsync() {
        sMainHandler.post(() -> sShowing.set(false));
    }
}
