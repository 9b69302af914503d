package com.galvano.platform.billing;

/** A store's answer code and its message; the Google service lists them and reads none back. */
public class IabResult {

    public IabResult(int response, String message) {
    }
}
