package com.galvano.platform.playgame;

import android.content.Context;

/**
 * Google Play Games. The Play Games area adds sign-in, achievements and leaderboards.
 */
public class JoypleGooglePlayGameService {
    /** The system feature that Google Play Games on PC declares. */
    static final String PC_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE";

    private JoypleGooglePlayGameService() {
    }

    private static final class Holder {
        static final JoypleGooglePlayGameService INSTANCE = new JoypleGooglePlayGameService();
    }

    public static JoypleGooglePlayGameService GetInstance() {
        return Holder.INSTANCE;
    }

    /** True when the game runs in Google Play Games on PC. */
    public boolean isGooglePC(Context context) {
        return context.getPackageManager().hasSystemFeature(PC_FEATURE);
    }
}
