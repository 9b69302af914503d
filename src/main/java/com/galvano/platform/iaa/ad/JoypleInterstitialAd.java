package com.galvano.platform.iaa.ad;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.iaa.model.JoypleIAAData;

/**
 * A loaded interstitial ad, one subclass per network. show() plays it once; the callback hears
 * success when the player closes it, or the network's error when it cannot be shown.
 */
public abstract class JoypleInterstitialAd {
    protected final JoypleIAAData mJoypleIAAData;

    protected JoypleInterstitialAd(JoypleIAAData joypleIAAData) {
        mJoypleIAAData = joypleIAAData;
    }

    public void show(Activity activity, String placement, IJoypleResultCallback<Void> callback) {
        mJoypleIAAData.setPlacement(placement);
        showImpl(activity, callback);
    }

    protected abstract void showImpl(Activity activity, IJoypleResultCallback<Void> callback);
}
