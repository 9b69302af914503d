/*
 * Static helpers that report device facts for the common log: the current time as text, the OS
 * release and model from Build, a device identifier read from Settings.Secure.ANDROID_ID, a
 * platform device type from a package-manager feature check, and a root check that probes a fixed
 * list of su paths. Only getAndroidID touches shared state: for market id 39 it caches the
 * identifier in a private SharedPreferences file, so later calls return the stored value instead
 * of reading Settings again.
 */
package com.galvano.common.log.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvano.common.log.GalvanoCommonLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device 관련 정보를 수집 한다.
 */

public class DeviceInfoUtils {
    private static final String EMPTY_DEVICE_ID = "-1";
    private static final String EMPTY_PHONE_NUMBER = "-1";

    private static final int BAD_DEVICE_ID_LENGTH = 1;

    private static final String BAD_ANDROID_ID_PATTERN = "9774d56d682e549c";
    private static final String BAD_DEVICE_ID_PATTERN = "000000000000000";

    /**
     * Gets current local date.
     *
     * @return the current local date
     */
    public static String getCurrentLocalDate() {
        // The pattern is fixed and the next line forces the zone to UTC, so the result is UTC wall
        // time, not device-local time; e.g. 09:30 on a UTC+9 device formats as 00:30 of the same
        // day.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Date currTime = new Date();

        return sdf.format(currTime);
    }

    /**
     * Gets device os version.
     *
     * @return the device os version
     */
    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gets device model.
     *
     * @return the device model
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Gets android ID.
     *
     * @return the android id
     */
    public static String getAndroidID(Context context) {
        if (context == null) {
            return null;
        }

        // The market id comes from the GalvanoCommonLog singleton, so it must be configured before
        // this call; any value other than 39 reads ANDROID_ID fresh on every call.
        final int marketID = GalvanoCommonLog.getInstance().getMarketId();
        if(marketID != 39) {
            // ANDROID_ID는 기기를 Factory Reset 하기 전까지는 항상 같은 값을 유지한다.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else {
            // 마켓 39 는 ANDROID_ID 를 SharedPreference에 저장해 두고 재사용한다.
            final String SHARED_PREFERENCE_NAME = "galvano.common.log";
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // The empty default makes a missing key and a stored empty string look the same, so
            // both lead to a fresh read from Settings.
            String deviceUID = pref.getString("device_id", "");
            if (TextUtils.isEmpty(deviceUID)) {
                deviceUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("device_id", deviceUID);
                // commit() writes synchronously before returning; a null result from Settings is
                // not kept by putString, so the next call reads Settings again.
                editor.commit();
            }
            return deviceUID;
        }
    }

    /**
     * Gets platform device type.
     *
     * @return the platform device type
     */
    public static int getPlatformDeviceType(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Starts at 1 and becomes 2 only when the package manager exists and reports the named
        // system feature; the context itself must not be null, since it is dereferenced before any
        // check.
        int deviceType = 1;

        if (packageManager != null && packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
            deviceType = 2;
        }

        return deviceType;
    }

    /**
     * Paths probed by isRooted; an entry counts only if it exists as a regular file.
     */
    static final String[] ROOTING_PATHS = new String[]{
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su"
    };

    public static boolean isRooted(){
        // checkRootingFiles is an instance method, so a throwaway instance is created just to call
        // it.
        DeviceInfoUtils info = new DeviceInfoUtils();
        return info.checkRootingFiles(ROOTING_PATHS);
    }

    private boolean checkRootingFiles(String[] paths){
        // Returns at the first matching path; an empty array yields false.
        for (String path : paths) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        
        return false;
    }
}
