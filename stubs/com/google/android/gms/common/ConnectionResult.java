// Stand-in for Google Play services' ConnectionResult (outside code): the availability codes of
// Play services that are present, and of ones that need an update.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
