/*
 * Holds the receivers the SDK tells about Status events. addStatusCallback appends one, and
 * notityStatus walks the list and calls each in order.
 */
package com.galvano.platform.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the game's native event receivers what the SDK is doing. */
public class JoypleStatusManager {

    public enum Status {
        JOYPLE_AUTH_SHOW,
        BILLING_EXTERNAL_PURCHASE
    }

    public interface IStatusCallback {
        void notityStatus(Status status);
    }

    /**
     * Copy-on-write lets a receiver be added during a notification; the running loop keeps the
     * list as it was. Duplicates are kept, so adding a receiver twice notifies it twice.
     */
    private final List<IStatusCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private JoypleStatusManager() {
    }

    private static final class Holder {
        static final JoypleStatusManager INSTANCE = new JoypleStatusManager();
    }

    public static JoypleStatusManager GetInstance() {
        return Holder.INSTANCE;
    }

    public void addStatusCallback(IStatusCallback callback) {
        mCallbacks.add(callback);
    }

    /** Tells every receiver, on the calling thread. */
    public void notityStatus(Status status) {
        for (IStatusCallback callback : mCallbacks) {
            callback.notityStatus(status);
        }
    }
}
