package com.galvano.platform.common.log;

import android.content.Context;
import android.util.Log;

import com.galvano.platform.common.utils.JoypleUtil;

/**
 * The SDK's device log. A message is a format only when arguments are given; without them it is
 * written as it is, so raw text with '%' in it stays intact.
 */
public final class JoypleLogger {
    private static final String TAG = "Joyple";

    private static volatile LogLevel sLogLevel = LogLevel.RELEASE;

    private JoypleLogger() {
    }

    /** The level to use; the debug.log.joyple system property naming this app forces DEBUG. */
    public static void SetLogLevel(Context context, LogLevel logLevel) {
        sLogLevel = JoypleUtil.IsForceDebugLog(context) ? LogLevel.DEBUG : logLevel;
    }

    /** The old log switch (GalvanoLogger): on writes everything, off only warnings and errors. */
    public static void enableLog() {
        sLogLevel = LogLevel.DEBUG;
    }

    public static void disableLog() {
        sLogLevel = LogLevel.RELEASE;
    }

    public static LogLevel getLogLevel() {
        return sLogLevel;
    }

    public static void v(String message, Object... args) {
        if (sLogLevel == LogLevel.DEBUG) Log.v(TAG, text(message, args));
    }

    public static void d(String message, Object... args) {
        if (sLogLevel == LogLevel.DEBUG) Log.d(TAG, text(message, args));
    }

    public static void i(String message, Object... args) {
        if (sLogLevel == LogLevel.DEBUG) Log.i(TAG, text(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, text(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, text(message, args));
    }

    private static String text(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        return String.format(message, args);
    }
}
