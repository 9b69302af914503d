/*
 * Forwards the Unity activity's Android start, stop and new-intent callbacks to the shared
 * VPUnityBinder and passes activity results to ActivityResultHelper. Because the binder hears this
 * onStart before Unity reports its own start, the Android side can claim lifecycle ownership
 * first.
 */
package com.elbelor.sdk.unity.android;

import android.content.Intent;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.unity3d.player.UnityPlayerActivity;
import com.elbelor.sdk.util.VPLog;

public class VPUnityActivity extends UnityPlayerActivity {

    private static final String TAG = "VPUnityActivity";

    @Override
    protected void onStart() {
        super.onStart();
        VPLog.cp(TAG, "onStart from VPUnityActivity");
        // The first start or stop to reach the binder decides which side forwards lifecycle calls
        // from then on.
        VPUnityBinder.gInstance.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VPLog.cp(TAG, "onStop from VPUnityActivity");
        VPUnityBinder.gInstance.onStop();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        VPUnityBinder.gInstance.onNewIntent(newIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on after the superclass has seen it; the binder's deprecated
        // onActivityResult is not involved.
        ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data);
    }

}
