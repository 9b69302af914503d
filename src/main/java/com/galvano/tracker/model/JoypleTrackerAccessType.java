package com.galvano.tracker.model;

/**
 * Access kinds, sent as a1 in the "access" block: a login, or a heartbeat carrying the play seconds
 * in a2.
 */
public enum JoypleTrackerAccessType
{
    LOGIN(1),
    HEARTBEAT(2);

    private int accessTypeID;

    private JoypleTrackerAccessType(int accessTypeID) {
        this.accessTypeID = accessTypeID;
    }

    public int getAccessTypeID() {
        return this.accessTypeID;
    }
}
