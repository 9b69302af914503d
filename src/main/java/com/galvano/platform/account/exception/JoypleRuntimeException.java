package com.galvano.platform.account.exception;

/** A misuse of the SDK that the caller must fix, such as Init without a client secret. */
public class JoypleRuntimeException extends RuntimeException {
    public JoypleRuntimeException(String message) {
        super(message);
    }
}
