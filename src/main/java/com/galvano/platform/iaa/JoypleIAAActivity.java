/*
 * Hosts a full-screen ad view by handing lifecycle events to a listener owned by the mediation
 * manager. onCreate looks the listener up by the intent's uniq_id extra. If none is registered,
 * the activity finishes at once, and the null checks in every later callback turn them into
 * no-ops. The listener receives the activity itself in onCreate, and most later events right after
 * the matching superclass call.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.joyple.internal.IIAAActivityListener;
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager;

public class JoypleIAAActivity extends Activity {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleIAAActivity.class);
    /**
     * Null when no listener matched the uniq_id; every forwarding method checks for that.
     */
    private IIAAActivityListener mActivityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uniqId = getIntent().getStringExtra("uniq_id");

        JoypleLogger.d(TAG + "uniqId : "+ uniqId);
        // The lookup uses the uniq_id extra; a missing extra passes null to the manager.
        mActivityListener = JoypleMediationManager.GetInstance().getRewaredAdView(uniqId);
        if(mActivityListener == null) {
            JoypleLogger.d(TAG +"mActivityListener is null!!!!");
            // Returning after finish keeps onCreate from calling into a null listener; later
            // callbacks still run until destroy but skip forwarding.
            finish();
            return;
        }

        // The listener receives this activity and the saved state, after the superclass has
        // created the activity.
        mActivityListener.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (mActivityListener != null) {
            mActivityListener.onRestart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mActivityListener != null) {
            mActivityListener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mActivityListener != null) {
            mActivityListener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActivityListener != null) {
            mActivityListener.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mActivityListener != null) {
            mActivityListener.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mActivityListener != null) {
            mActivityListener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivityListener != null) {
            mActivityListener.onDestroy();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity declares it handles
        // itself; otherwise the activity is recreated. The method is final, so subclasses cannot
        // bypass the forwarding.
        super.onConfigurationChanged(newConfig);

        if (mActivityListener != null) {
            mActivityListener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (mActivityListener != null) {
            mActivityListener.onUserLeaveHint();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mActivityListener != null) {
            mActivityListener.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onBackPressed() {
        //기본 onBackPressed()는 호출하지 않고 뒤로가기 처리를 리스너에 맡긴다.
        if (mActivityListener != null) {
            mActivityListener.onBackPressed();
        }

    }
}
