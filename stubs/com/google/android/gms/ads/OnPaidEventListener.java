// Stand-in for Google Mobile Ads' OnPaidEventListener (outside code).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
