/*
 * Pairs each authentication type with a numeric code, and valueOf(int) maps a code back to its
 * constant, so an unlisted code such as 5 yields JOYPLE.
 */
package com.galvano.common.log.code;

public enum AUTH_TYPE {
    JOYPLE(1),
    WWM(2),
    RUSSIA_101XP(10);

    private int authTypeID;

    AUTH_TYPE(int auth_type_id) {
        authTypeID = auth_type_id;
    }

    public int getAuthTypeID() {
        return authTypeID;
    }

    static public AUTH_TYPE valueOf(int auth_type_id){
        switch (auth_type_id) {
            case 1: return JOYPLE;
            case 2: return WWM;
            case 10: return RUSSIA_101XP;
            default: return JOYPLE;
        }
    }
}
