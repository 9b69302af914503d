// Stand-in for Google Mobile Ads' MobileAds (outside code): initialization completes at once and
// calls its listener; the app volume set for ads is kept in appVolume; the ad inspector has
// nothing to show and reports itself closed.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    public static float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        listener.onAdInspectorClosed(null);
    }
}
