package com.galvano.platform.iaa;

import android.app.Activity;
import android.text.TextUtils;

import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.lang.reflect.Method;

/**
 * QA switches for ads, read from the device's system properties (set with adb setprop) like the
 * forced debug log: debug.joyple.iaa.mcc (a test MCC), debug.joyple.iaa.defaultad (the app's
 * package name: always play the default ad) and debug.joyple.iaa.initfail (network names, e.g.
 * "ADMOB,MAX": those networks fail to start).
 */
public final class JoypleIAAUtils {

    private JoypleIAAUtils() {
    }

    public static void settingTestMcc(Activity activity) {
        String mcc = property("debug.joyple.iaa.mcc");
        if (!TextUtils.isEmpty(mcc)) {
            DeviceUtilsManager.GetInstance().setTestMcc(mcc);
        }
    }

    public static boolean enableDefaultAdTest(Activity activity) {
        return activity.getPackageName().equals(property("debug.joyple.iaa.defaultad"));
    }

    public static boolean enalbeTestInitFail(Activity activity, AdNetworkType type) {
        return ("," + property("debug.joyple.iaa.initfail") + ",").contains("," + type.name() + ",");
    }

    private static String property(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
