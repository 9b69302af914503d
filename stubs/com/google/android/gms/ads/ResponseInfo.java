// Stand-in for Google Mobile Ads' ResponseInfo (outside code): which adapter served the ad.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String adapter;

    public ResponseInfo(String adapter) {
        this.adapter = adapter;
    }

    public String getMediationAdapterClassName() {
        return adapter;
    }
}
