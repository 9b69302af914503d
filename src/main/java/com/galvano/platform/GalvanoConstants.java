/*
 * Holds shared integer codes for device and OS type, plus the key name for the common preferences
 * store.
 */
package com.galvano.platform;

public class GalvanoConstants {
    /**
     * Device type
     */
    public static final int DEVICE_TYPE_PLAYSTORE = 1;
    public static final int DEVICE_TYPE_KINDLEFIRE = 22;

    /**
     * OS type
     */
    public static final int OS_TYPED_API = 1;

    public static final String GALVANO_COMMON_PREF_KEY = "com.galvano.platform.pref";
}
