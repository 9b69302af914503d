// Stand-in for Google Play services' GoogleApiAvailabilityLight (outside code): the device this
// build runs on has Play services, so every check answers SUCCESS unless a test sets status.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {

    private static final GoogleApiAvailabilityLight instance = new GoogleApiAvailabilityLight();

    /** What every check answers. */
    public static volatile int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailabilityLight getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }
}
