package com.galvano.platform.common.utils;

import java.util.concurrent.CountDownLatch;

/**
 * A one-shot latch that carries a value: lock() waits until unlock() has been called once. An
 * unlock() that comes first (a callback that fires at once) makes lock() return at once.
 */
public final class MutexLock {
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile Object mContent;

    private MutexLock() {
    }

    public static MutexLock CreateLock() {
        return new MutexLock();
    }

    public void lock() {
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        mLatch.countDown();
    }

    public void setContent(Object content) {
        mContent = content;
    }

    public Object getContent() {
        return mContent;
    }
}
