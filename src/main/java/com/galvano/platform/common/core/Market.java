package com.galvano.platform.common.core;

/**
 * The store a build is published on. The code is the store's id in the platform's market table
 * (the same ids as the log codes and the maintenance notice); the beta track shares Google's.
 */
public enum Market {
    GOOGLE(1),
    GOOGLE_BETA(1),
    ONESTORE(5),
    MYCARD(21),
    ALIPAY(25),
    AMAZON(27),
    PG_JOYPLE(90);

    private final int mCode;

    Market(int code) {
        mCode = code;
    }

    /** The market as the servers take it: its id, or its lower-case name when byName is true. */
    public String getMarketCode(boolean byName) {
        return byName ? name().toLowerCase() : String.valueOf(mCode);
    }

    /**
     * Whether billing asks the server for the market's payment info before it starts: the server
     * names the payment service (and its settings) for these markets; the others pay through
     * their own store's SDK.
     */
    public boolean isRequiredMarketInfo() {
        return this != ONESTORE && this != AMAZON;
    }
}
