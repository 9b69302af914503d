// Stand-in for the User Messaging Platform's ConsentInformation (outside code). The user's
// consent state is static: consentNeeded (default false) says the user still has to consent
// before ads may be requested, and the consent form clears it; privacyOptions is what the
// privacy-options status reads (default NOT_REQUIRED). Tests set both.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { REQUIRED, NOT_REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public static boolean consentNeeded;
    public static PrivacyOptionsRequirementStatus privacyOptions = PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (UserMessagingPlatform.fails) {
            onFailure.onConsentInfoUpdateFailure(UserMessagingPlatform.error());
        } else {
            onSuccess.onConsentInfoUpdateSuccess();
        }
    }

    public boolean canRequestAds() {
        return !consentNeeded;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptions;
    }
}
