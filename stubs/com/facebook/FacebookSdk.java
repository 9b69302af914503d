// Stand-in for the Facebook SDK's FacebookSdk (outside code): the SDK's settings, kept in static
// fields that tests can read. The stand-ins write no log, so logging behaviours change nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static boolean debugEnabled;
    public static String applicationId;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
