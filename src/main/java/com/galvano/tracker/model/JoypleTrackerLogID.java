package com.galvano.tracker.model;

/**
 * Log ids, sent as "logid": the data warehouse logs (sub ids in JoypleTrackerDWLogSubID) and the
 * tracker's own logs (sub ids in JoypleTrackerJTLogSubID).
 */
public enum JoypleTrackerLogID
{
    DW(1),
    JOYPLE_TRACKER(2);

    private int logID;

    private JoypleTrackerLogID(int logID) {
        this.logID = logID;
    }

    public int getLogID() {
        return this.logID;
    }
}
