// Stand-in for Google Mobile Ads' InitializationStatus (outside code): the outcome handed to the
// initialization listener.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
