package com.galvano.platform;

/**
 * The version is a compile-time constant, so it is inlined into code that reads it at build time.
 */
public class GalvanoConfig {
    /**
     * Joyple SDK 버젼 정의
     */
    public static final String JOYPLE_SDK_VERSION = "2.53.0";

    /** The platform's live API host. */
    public static final String JOYPLE_API_HOST = "https://gbranch.example";

    /** A release build of the game: the old log switch keeps the SDK log off. */
    public static final boolean isReleaseMode = !com.galvano.god.BuildConfig.DEBUG;
}
