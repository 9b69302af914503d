package com.galvano.platform.common.core;

/**
 * Receives the outcome of an SDK call. Network results arrive on the main thread.
 */
public interface IJoypleResultCallback<T> {
    void onResult(JoypleResult<T> result);
}
