package com.galvano.platform;

/**
 * The version is a compile-time constant, so it is inlined into code that reads it at build time.
 */
public class GalvanoConfig {
    /**
     * Joyple SDK 버젼 정의
     */
    public static final String JOYPLE_SDK_VERSION = "2.53.0";
}
