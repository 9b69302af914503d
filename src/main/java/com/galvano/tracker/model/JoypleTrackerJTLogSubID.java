package com.galvano.tracker.model;

/**
 * Sub ids of the tracker's own logs (JoypleTrackerLogID.JOYPLE_TRACKER); both carry a "medium" block.
 */
public enum JoypleTrackerJTLogSubID
{
    APPSFLYER_CALLBACK_FAIL(1),
    APPSFLYER_CALLBACK_DATAERROR(2);

    private int logSubID;

    private JoypleTrackerJTLogSubID(int logSubID) {
        this.logSubID = logSubID;
    }

    public int getLogSubID() {
        return this.logSubID;
    }
}
