package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an activity for a result and keeps its listener by request code; the starting activity
 * hands each onActivityResult to handleOnActivityResult.
 */
public final class ActivityResultHelper {

    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final SparseArray<ActivityResultListener> sListeners = new SparseArray<>();

    private ActivityResultHelper() {
    }

    public static void startActivityForResult(Activity activity, int requestCode, Intent intent, ActivityResultListener listener) {
        synchronized (sListeners) {
            sListeners.put(requestCode, listener);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Gives the result to the listener waiting on this request code; false when none waits. */
    public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener;
        synchronized (sListeners) {
            listener = sListeners.get(requestCode);
            sListeners.remove(requestCode);
        }
        if (listener == null) {
            return false;
        }
        listener.onActivityResult(resultCode, data);
        return true;
    }
}
