package com.galvano.platform.common.utils;

import android.app.Activity;
import android.widget.Toast;

import com.galvano.platform.common.database.LanguageDataAdapter;

/** Short error notices of the SDK's screens: the message with the error code after it. */
public final class MessageUtils {

    private MessageUtils() {
    }

    /** The SDK's default error message with the code. */
    public static void showErrorToast(Activity activity, int errorCode) {
        showErrorToast(activity, LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"), errorCode);
    }

    /** Does nothing without an activity (a fragment that has left its screen has none). */
    public static void showErrorToast(Activity activity, String message, int errorCode) {
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, message + " (" + errorCode + ")", Toast.LENGTH_SHORT).show();
    }
}
