/*
 * Records whether one ad network's adapter started, built either from the adapter's own init
 * result or, when there was no adapter, as a failure with a fixed code and the caller's text. Each
 * instance is immutable, and toString shows "ok" on success, else the code and text.
 */
package com.galvano.platform.iaa.model;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.AdNetworkType;

/** How one ad network's start went at IAA.Init: success, or the failure's code and text. */
public class AdNetworkAdapterStatus {
    private final AdNetworkType mAdNetworkType;
    private final boolean mSuccess;
    private final int mInitFailErrorCode;
    private final String mInitFailDescription;

    public AdNetworkAdapterStatus(AdNetworkType adNetworkType, JoypleResult<Void> initResult) {
        mAdNetworkType = adNetworkType;
        mSuccess = initResult.isSuccess();
        // The code is copied whether or not the start succeeded; only the description is blanked
        // on success.
        mInitFailErrorCode = initResult.getErrorCode();
        // On success the description is "", whatever message the result carries.
        mInitFailDescription = mSuccess ? "" : initResult.getErrorMessage();
    }

    /** A network whose adapter could not be found or made: -5104 with the description. */
    public AdNetworkAdapterStatus(AdNetworkType adNetworkType, String description) {
        mAdNetworkType = adNetworkType;
        mSuccess = false;
        mInitFailErrorCode = -5104;
        mInitFailDescription = description;
    }

    public AdNetworkType getAdNetworkType() {
        return mAdNetworkType;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getInitFailErrorCode() {
        return mInitFailErrorCode;
    }

    public String getInitFailDescription() {
        return mInitFailDescription;
    }

    @Override
    public String toString() {
        // For example, a failed network prints its type, then code and text, such as "{X, -5104
        // text}", while a started one prints "{X, ok}".
        return "AdNetworkAdapterStatus{" + mAdNetworkType + (mSuccess ? ", ok}" : ", " + mInitFailErrorCode + " " + mInitFailDescription + "}");
    }
}
