/*
 * Gives each log category a fixed integer code, read through getLogID().
 */
package com.galvano.common.log.code;

public enum LOG_ID {
    DW(1),
    JOYPLE(2),
    GAME(3);

    private int logID;

    LOG_ID(int logid) {
        logID = logid;
    }

    public int getLogID() {
        return logID;
    }
}
