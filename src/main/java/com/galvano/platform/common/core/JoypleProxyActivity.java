/*
 * RunJoypleActivity files the listener in a static map under a fresh id and passes that id, with
 * the target intent, as extras. onCreate looks the listener up by that id, and each relayed
 * callback goes to it. onDestroy drops the entry only when the activity is finishing. A proxy
 * rebuilt after a configuration change therefore finds its listener again.
 */
package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A transparent activity that runs one exchange for an SDK caller: it starts the given intent for
 * a result (none when the intent is null) and relays its own creation, the activity result and
 * permission results to the caller's listener, then finishes.
 */
public class JoypleProxyActivity extends Activity {

    public interface JoypleActivityListener {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    static final String EXTRA_TARGET_INTENT = "joyple_proxy_target_intent";
    static final String EXTRA_LISTENER_ID = "joyple_proxy_listener_id";
    static final int REQUEST_CODE = 15100;

    /**
     * A listener object cannot travel inside an Intent, so only its int id goes in the extras and
     * the object stays here.
     */
    private static final Map<Integer, JoypleActivityListener> sListeners = new ConcurrentHashMap<>();
    /**
     * incrementAndGet starts at 1, so 0, which getIntExtra returns when the id extra is absent,
     * never matches a listener.
     */
    private static final AtomicInteger sNextId = new AtomicInteger();

    private JoypleActivityListener mListener;
    private int mListenerId;

    public static void RunJoypleActivity(Activity activity, Intent intent, JoypleActivityListener listener) {
        int id = sNextId.incrementAndGet();
        sListeners.put(id, listener);
        Intent proxy = new Intent(activity, JoypleProxyActivity.class);
        proxy.putExtra(EXTRA_TARGET_INTENT, intent);
        proxy.putExtra(EXTRA_LISTENER_ID, id);
        activity.startActivity(proxy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListenerId = getIntent().getIntExtra(EXTRA_LISTENER_ID, 0);
        mListener = sListeners.get(mListenerId);
        // No listener matches when the id is missing or the static map has been emptied, for
        // example in a new process. The proxy then finishes without calling anyone.
        if (mListener == null) {
            finish();
            return;
        }
        mListener.onCreate(this, savedInstanceState);
        Intent target = getIntent().getParcelableExtra(EXTRA_TARGET_INTENT);
        // savedInstanceState is null only on first creation, so a rebuilt proxy does not start the
        // target a second time.
        if (target != null && savedInstanceState == null) {
            startActivityForResult(target, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is relayed unchanged, and the listener can compare it with REQUEST_CODE
        // (15100). The proxy then finishes after this single result.
        if (mListener != null) {
            mListener.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mListener != null) {
            mListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The proxy also finishes after the first permission result, so it delivers one such
        // answer.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction for a configuration change is not finishing, so the entry stays for the
        // rebuilt instance.
        if (isFinishing()) {
            sListeners.remove(mListenerId);
        }
    }
}
