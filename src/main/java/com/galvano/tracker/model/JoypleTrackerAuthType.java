/*
 * Names the tracker's authentication types, each with an int ID; valueOf(int) maps 1, and every
 * other ID as well, to JOYPLE, the only constant.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerAuthType
{
    JOYPLE(1);
    private int authTypeID;

    private JoypleTrackerAuthType(int authtypeID) {
        this.authTypeID = authtypeID;
    }

    public int getAuthTypeID() {
        return this.authTypeID;
    }

    public static JoypleTrackerAuthType valueOf(int authtypeID) {
        if ( authtypeID == 1)
        {
            return JoypleTrackerAuthType.JOYPLE;
        }
        return JoypleTrackerAuthType.JOYPLE;
    }

}
