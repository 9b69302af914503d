package com.galvano.platform.common.log;

/** How much the SDK writes to the device log: DEBUG writes everything, RELEASE only warnings and errors. */
public enum LogLevel {
    DEBUG,
    RELEASE
}
