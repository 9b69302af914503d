package com.galvano.platform.common.internal.net.http;

/**
 * A request that did not give a usable answer: the HTTP status (or an SDK error code when there
 * was no answer), a message, and the body as received ("" when none).
 */
public class OkHttpException extends Exception {
    private final int mErrorCode;
    private final String mResponse;

    public OkHttpException(int errorCode, String message, String response) {
        super(message);
        mErrorCode = errorCode;
        mResponse = response == null ? "" : response;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getResponse() {
        return mResponse;
    }
}
