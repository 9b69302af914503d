package com.galvano.platform.message.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.model.JoyplePushMessage;

/** Receives a local push's alarm and shows the push, as a push sent with no delay is shown. */
public class JoypleLocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JoyplePushMessage pushMessage = new JoyplePushMessage(context, intent.getExtras());
        JoypleNotificationHandler.Companion.GetInstance().onReceive(context, pushMessage);
    }
}
