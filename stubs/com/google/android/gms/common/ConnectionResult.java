// Stand-in for Google Play services' ConnectionResult (outside code): the availability code of
// Play services that are present.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
