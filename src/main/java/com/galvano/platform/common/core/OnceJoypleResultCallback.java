/*
 * Wraps a result callback so that, even with calls from several threads, only the first onResult
 * reaches it; the atomic compare-and-set lets exactly one caller pass.
 */
package com.galvano.platform.common.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Hands on the first result only; later ones are dropped. */
public class OnceJoypleResultCallback<T> implements IJoypleResultCallback<T> {
    private final IJoypleResultCallback<T> mCallback;
    private final AtomicBoolean mDone = new AtomicBoolean();

    public OnceJoypleResultCallback(IJoypleResultCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onResult(JoypleResult<T> result) {
        if (mDone.compareAndSet(false, true)) {
            mCallback.onResult(result);
        }
    }
}
