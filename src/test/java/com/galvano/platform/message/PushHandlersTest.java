/*
 * Drives each push entry point the app has with a remote message and reads back the titles held by
 * the shadow NotificationManager. The entry points are the FCM service, two c2dm receivers with
 * their intent services, and the ADM receiver with its handler. Setup starts the game activity,
 * hands it to the lifecycle manager, then pauses and stops it, so pushes arrive with the game in
 * the background. Broadcast pushes are driven as Android would drive them: the receiver runs, then
 * the service it started is built from the captured intent and made to handle it. The picture test
 * instead handles the intent on a thread of its own, waits for it to end, then checks the latest
 * wake lock.
 */
package com.galvano.platform.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.common.JoypleLifeCycleManager;
import com.galvano.platform.message.fcm.JoypleFcmService;
import com.galvano.platform.push.GcmBroadcastReceiver;
import com.galvano.platform.push.JoypleADMMessageHandler;
import com.galvano.platform.unity.PushBroadcastReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.elbelor.sdk.unity.android.VPUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.TestSupport;

/** A remote push reaching each of the app's push handlers becomes a system notification. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this manager, so each posted notification is kept in a list that
     * titles() reads back.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Gathers EXTRA_TITLE from each notification posted so far; a notification built without a
     * title adds null to the list.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /**
     * Reads the arguments as alternating keys and values, so data("title", "T", "msg", "m") gives
     * {title=T, msg=m}; an odd count makes the last key read past the array and throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /** What Android does with a broadcast: the receiver starts its service, which handles it. */
    private <T extends IntentService> void deliver(BroadcastReceiver receiver, Intent push, Class<T> service) {
        receiver.onReceive(app, push);
        // getNextStartedService takes the intent off the shadow's queue, so each call of deliver
        // reads the service started by its own receiver.
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs onHandleIntent on this thread, so the notification is posted before
        // deliver returns.
        Robolectric.buildIntentService(service, started).create().handleIntent();
    }

    /** The game has been started and left: its pushes show. */
    @Before
    public void inTheBackground() {
        ActivityController<VPUnityActivity> game = Robolectric.buildActivity(VPUnityActivity.class).setup();
        // The lifecycle manager is given the live activity before it is paused and stopped, so it
        // sees the game go to the background.
        JoypleLifeCycleManager.getInstance().init(game.get());
        game.pause().stop();
    }

    @Test
    public void eachHandlerPostsTheRemotePush() {
        JoypleFcmService fcm = Robolectric.buildService(JoypleFcmService.class).create().get();
        // A data-only message: title and msg keys in the data map, no notification part.
        fcm.onMessageReceived(new RemoteMessage("sender", data("title", "FCM data", "msg", "body"), null));
        // A notification-only message with no data map; its title comes from
        // RemoteMessage.Notification.
        fcm.onMessageReceived(new RemoteMessage("sender", null, new RemoteMessage.Notification("FCM notice", "body")));
        // A picture that cannot be had still leaves the text notification.
        fcm.onMessageReceived(new RemoteMessage("sender", data("title", "FCM picture", "img", "http://127.0.0.1:1/x.png"), null));
        // await polls until the picture push's title appears, so the check holds even if that
        // notification is posted after onMessageReceived returns.
        TestSupport.await(() -> titles().contains("FCM picture"));

        // Each broadcast push carries title and msg as intent extras, and each receiver is paired
        // with the service class it starts.
        deliver(new GcmBroadcastReceiver(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "GCM").putExtra("msg", "body"), com.galvano.platform.push.GcmIntentService.class);
        deliver(new PushBroadcastReceiver(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Unity GCM").putExtra("msg", "body"), com.galvano.platform.unity.PushIntentService.class);
        deliver(new JoypleADMMessageHandler.MessageAlertReceiver(), new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("title", "ADM").putExtra("msg", "body"), JoypleADMMessageHandler.class);

        // containsAll ignores order and extra entries, so each of the six titles only has to be
        // among those posted.
        assertTrue(titles().containsAll(List.of("FCM data", "FCM notice", "FCM picture", "GCM", "Unity GCM", "ADM")));
    }

    /**
     * A pushed picture keeps the handler's service, and so the wake lock it releases when done,
     * until the notification with the picture is posted.
     */
    private <T extends IntentService> void handledUntilPosted(BroadcastReceiver receiver, String action, Class<T> service, String title) throws Exception {
        // The img extra points to an image the download cannot fetch, as in the FCM picture case
        // above.
        receiver.onReceive(app, new Intent(action).putExtra("title", title).putExtra("msg", "body").putExtra("img", "http://127.0.0.1:1/x.png"));
        Intent started = shadowOf(app).getNextStartedService();
        // create() without handleIntent: the intent is handled by the worker thread below instead.
        T handler = Robolectric.buildIntentService(service, started).create().get();
        // As on a device, the service's worker thread handles the push while the main thread runs on.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(handler, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, started)));
        // onHandleIntent is protected, so the worker calls it through ReflectionHelpers.
        worker.start();
        worker.join(1000);
        // After up to a second, either the worker is still busy or the notification is already
        // posted; a worker that ends without posting fails here.
        assertTrue(worker.isAlive() || titles().contains(title));
        TestSupport.await(() -> !worker.isAlive());
        // Once the worker has ended, the titled notification is required in every case.
        assertTrue(titles().contains(title));
    }

    @Test
    public void aPictureKeepsItsHandlerAwakeUntilItsNotificationIsPosted() throws Exception {
        handledUntilPosted(new GcmBroadcastReceiver(), "com.google.android.c2dm.intent.RECEIVE", com.galvano.platform.push.GcmIntentService.class, "GCM picture");
        // getLatestWakeLock is the lock created last, which must be released once the handler's
        // work is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        handledUntilPosted(new PushBroadcastReceiver(), "com.google.android.c2dm.intent.RECEIVE", com.galvano.platform.unity.PushIntentService.class, "Unity GCM picture");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        handledUntilPosted(new JoypleADMMessageHandler.MessageAlertReceiver(), "com.amazon.device.messaging.intent.RECEIVE", JoypleADMMessageHandler.class, "ADM picture");
    }

    @Test
    public void inTheForegroundOnlyAPushMarkedAlwaysShows() {
        // A second activity is set up and left running, so the game is in the foreground for the
        // first two pushes despite the background setup.
        ActivityController<VPUnityActivity> game = Robolectric.buildActivity(VPUnityActivity.class).setup();
        JoypleFcmService fcm = Robolectric.buildService(JoypleFcmService.class).create().get();

        fcm.onMessageReceived(new RemoteMessage("sender", data("title", "quiet", "msg", "m"), null));
        // display_type "1" is the only difference from the quiet push.
        fcm.onMessageReceived(new RemoteMessage("sender", data("title", "always", "msg", "m", "display_type", "1"), null));
        assertTrue(titles().contains("always"));
        assertFalse(titles().contains("quiet"));

        // Pausing and stopping this activity puts the game back in the background, after which the
        // same unmarked push must be posted.
        game.pause().stop();
        fcm.onMessageReceived(new RemoteMessage("sender", data("title", "quiet", "msg", "m"), null));
        assertTrue(titles().contains("quiet"));
    }
}
