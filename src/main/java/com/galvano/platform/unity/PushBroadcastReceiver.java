package com.galvano.platform.unity;

import android.app.Service;

import com.galvano.platform.push.GcmBroadcastReceiver;

/** The Unity build's GCM receiver: hands each push to PushIntentService, held awake. */
public class PushBroadcastReceiver extends GcmBroadcastReceiver {

    @Override
    protected Class<? extends Service> serviceClass() {
        return PushIntentService.class;
    }
}
