package com.galvano.platform.iaa;

/**
 * The ad networks, with the numbers the ad server uses for them. The name is part of the server's
 * log path (/v2/logs/ad-network-types/ADMOB).
 */
public enum AdNetworkType {
    JOYPLE(1),
    ADMOB(2),
    MAX(3);

    private final int mTypeValue;

    AdNetworkType(int typeValue) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    /** The network with this server number, or null for a number this SDK does not know. */
    public static AdNetworkType valueOf(int typeValue) {
        for (AdNetworkType type : values()) {
            if (type.mTypeValue == typeValue) {
                return type;
            }
        }
        return null;
    }
}
