package com.galvano.common.log.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Every method is a no-op until isVisibleLog is set to true. The flag is a mutable static shared
 * by all callers.
 */
public class LocalLog {
    /**
     * controll log monitoring
     */
    public static boolean isVisibleLog = false;

    /**
     * @param tag  the tag
     * @param format the format
     * @param args    the args
     */
    public static void d(final String tag, final String format, final Object... args) {
        if (isVisibleLog == false) {
            return;
        }
        // Locale.US keeps number formatting independent of the device locale. A format that does
        // not match args throws, but only while logging is on.
        Log.d(tag, String.format(Locale.US, format, args));
    }

    /**
     * @param content the content
     */
    public static void i(String content) {
        if (isVisibleLog == false) {
            return;
        }
        Log.i("GalvanoCommonLog", content);
    }

    /**
     * @param format the format
     * @param args    the args
     */
    public static void i(final String format, final Object... args) {
        if (isVisibleLog == false) {
            return;
        }
        Log.i("GalvanoCommonLog", String.format(Locale.US, format, args));
    }

    /**
     * @param content   the content
     * @param throwable the throwable
     */
    public static void e(String content, Throwable throwable) {
        if (isVisibleLog == false) {
            return;
        }
        Log.e("GalvanoCommonLog", content, throwable);
    }
}
