/*
 * Keeps one process-wide log level and answers level queries by comparing enum ordinals, so any
 * level declared at or before TEST_MODE or DEBUG in LogLevel counts as that mode. setLogLevel
 * stores the level and switches JoypleLogger output on or off. In release configuration it only
 * disables logging and leaves the stored level as it was.
 */
package com.galvano.platform;

import android.annotation.SuppressLint;

import com.galvano.platform.common.log.JoypleLogger;

import java.text.SimpleDateFormat;

public class GalvanoLogger {
    static final String TAG = "JoypleLog";
    static final String JOYPLE_PKG = "com.galvano.platform";
    static final String SERVER_LOG_URI = GalvanoConfig.JOYPLE_API_HOST + "/logs/client/add";

    protected static LogLevel logLevel = LogLevel.DEBUG;

    @SuppressLint("SimpleDateFormat") public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static boolean isTestMode() {
        return logLevel.ordinal() <= LogLevel.TEST_MODE.ordinal();
    }

    public static boolean isDebug() {
        return logLevel.ordinal() <= LogLevel.DEBUG.ordinal();
    }

    public static boolean isRelease() {
        return logLevel.ordinal() == LogLevel.RELEASE.ordinal();
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(LogLevel level) {
        if (GalvanoConfig.isReleaseMode) {
            // 릴리즈 빌드에서는 절대 X
            JoypleLogger.disableLog();

        } else {
            GalvanoLogger.logLevel = level;

            // Levels other than DEBUG and RELEASE update the stored level but leave JoypleLogger's
            // enabled state unchanged.
            if (level == LogLevel.DEBUG) {
                JoypleLogger.enableLog();

            } else if (level == LogLevel.RELEASE) {
                JoypleLogger.disableLog();

            }

        }
    }
}
