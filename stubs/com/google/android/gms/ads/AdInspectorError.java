// Stand-in for Google Mobile Ads' AdInspectorError (outside code): the inspector never fails here,
// so none is made.
package com.google.android.gms.ads;

public final class AdInspectorError {
    private AdInspectorError() {
    }
}
