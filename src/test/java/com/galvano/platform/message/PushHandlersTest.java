package com.galvano.platform.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.push.GcmBroadcastReceiver;
import com.galvano.platform.push.JoypleADMMessageHandler;
import com.galvano.platform.unity.PushBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A remote push reaching each of the app's push handlers becomes a system notification. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /** What Android does with a broadcast: the receiver starts its service, which handles it. */
    private <T extends IntentService> void deliver(BroadcastReceiver receiver, Intent push, Class<T> service) {
        receiver.onReceive(app, push);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(service, started).create().handleIntent();
    }

    @Test
    public void eachHandlerPostsTheRemotePush() {
        deliver(new GcmBroadcastReceiver(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "GCM").putExtra("msg", "body"), com.galvano.platform.push.GcmIntentService.class);
        deliver(new PushBroadcastReceiver(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Unity GCM").putExtra("msg", "body"), com.galvano.platform.unity.PushIntentService.class);
        deliver(new JoypleADMMessageHandler.MessageAlertReceiver(), new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("title", "ADM").putExtra("msg", "body"), JoypleADMMessageHandler.class);

        assertTrue(titles().containsAll(List.of("GCM", "Unity GCM", "ADM")));
    }
}
