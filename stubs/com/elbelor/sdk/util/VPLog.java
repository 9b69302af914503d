// Stand-in for the ElbeLor SDK's logger (outside code): writes to the Android log.
package com.elbelor.sdk.util;

import android.util.Log;

public class VPLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /** Lifecycle checkpoints. */
    public static void cp(String tag, String msg) {
        Log.i(tag, msg);
    }
}
