// Stand-in for the User Messaging Platform's ConsentForm (outside code): the listener told when a
// form closes, with an error or null.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
