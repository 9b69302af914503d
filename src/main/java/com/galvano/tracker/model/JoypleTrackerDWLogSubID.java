/*
 * Numbers the tracker's log sub-categories 1 through 8, from FUNNEL to MEDIUM, read back through
 * getLogSubID.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerDWLogSubID
{
    FUNNEL(1),
    ACCESS(2),
    PAYMENT(3),
    GOODS(4),
    CONTENTS(5),
    LEVELUP(6),
    ITEM(7),
    MEDIUM(8);

    private int logSubID;

    private JoypleTrackerDWLogSubID(int logSubID) {
        this.logSubID = logSubID;
    }

    public int getLogSubID() {
        return this.logSubID;
    }
}
