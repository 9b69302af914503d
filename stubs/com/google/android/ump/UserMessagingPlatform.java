// Stand-in for the User Messaging Platform (outside code). Forms close at once: the consent form,
// shown only while ConsentInformation.consentNeeded, ends with the user consenting; the privacy
// options form just closes. Test switch: fails makes the consent update and both forms fail.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    public static boolean fails;

    private static final ConsentInformation information = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    static FormError error() {
        return new FormError(1, "Consent form could not be loaded");
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return information;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (fails) {
            listener.onConsentFormDismissed(error());
            return;
        }
        ConsentInformation.consentNeeded = false;
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(fails ? error() : null);
    }
}
