package com.galvano.platform;

/** The old log switch's levels (GalvanoLogger), in the order its checks rely on. */
public enum LogLevel {
    DEBUG,
    TEST_MODE,
    RELEASE
}
