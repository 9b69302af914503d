/*
 * Gives each operating system a fixed integer code through getOS().
 */
package com.galvano.common.log.code;

public enum OS_ID {
    AOS(1),
    IOS(2),
    WINDOWS(3);

    private int os;

    OS_ID(int os) {
        this.os = os;
    }

    public int getOS() {
        return os;
    }
}
