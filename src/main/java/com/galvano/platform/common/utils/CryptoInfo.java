package com.galvano.platform.common.utils;

/** The AES key and IV that the system server hands out for the game (raw bytes). */
public class CryptoInfo {
    private final byte[] mKey;
    private final byte[] mIv;

    public CryptoInfo(byte[] key, byte[] iv) {
        mKey = key;
        mIv = iv;
    }

    public byte[] getKey() {
        return mKey;
    }

    public byte[] getIv() {
        return mIv;
    }
}
