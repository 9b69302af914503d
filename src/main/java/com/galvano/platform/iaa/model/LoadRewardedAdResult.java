/*
 * Pairs a loaded rewarded ad with the data it was loaded from so both travel as one load result,
 * with both references fixed at construction.
 */
package com.galvano.platform.iaa.model;

import com.galvano.platform.iaa.ad.JoypleRewardedAd;

public class LoadRewardedAdResult {
    private final JoypleRewardedAd mJoypleRewardedAd;
    private final JoypleIAAData mJoypleIAAData;

    public LoadRewardedAdResult(JoypleRewardedAd joypleRewardedAd, JoypleIAAData data) {
        this.mJoypleRewardedAd = joypleRewardedAd;
        this.mJoypleIAAData = data;
    }

    public JoypleRewardedAd getJoypleRewardedAd() {
        return mJoypleRewardedAd;
    }

    public JoypleIAAData getJoypleIAAData() {
        return mJoypleIAAData;
    }
}
