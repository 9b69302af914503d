/*
 * Drives the VPUnityBinder.gInstance binder inside a VPUnityActivity built by Robolectric, and
 * checks what reaches the ElbeLor SDK and what is sent back through UnityPlayer.messages. Each
 * test starts from launch, which sets the activity up, calls idle and empties the message list, so
 * lastMessage only ever sees messages the test itself caused. Checks that depend on queued work
 * come after an idle call. The binder is read from a static field, so every test talks to the same
 * object; state such as the push switch carries from one call to the next.
 */
package com.elbelor.sdk.unity.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.idle;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elbelor.sdk.ElbeLor;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VPUnityBinderTest {

    private ActivityController<VPUnityActivity> controller;
    /**
     * A static field is read here, so every test instance gets the same binder object unless that
     * field changes.
     */
    private final VPUnityBinder binder = VPUnityBinder.gInstance;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so every test begins with
        // the activity already in the foreground.
        controller = Robolectric.buildActivity(VPUnityActivity.class).setup();
        idle();
        // Messages sent while the activity was starting are cleared so they can't be mistaken for
        // the answer to a test's call.
        UnityPlayer.messages.clear();
    }

    /**
     * Each message is a triple of target, method and JSON payload; the first two are pinned and
     * the third is parsed. With no message at all the index is -1, and the lookup fails.
     */
    private static JSONObject lastMessage() throws Exception {
        String[] message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("ElbeLorManager", message[0]);
        assertEquals("HandleNativeEvent", message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void androidOwnsTheLifecycleOnceItStartsFirst() {
        // The activity started first, so the session is already open. The binder's stop is then
        // expected to change nothing; only the activity's own pause and stop close the session.
        assertTrue(ElbeLor.getInstance().isSessionOpen());
        binder.unityOnStop();
        idle();
        assertTrue("Unity's stop is ignored", ElbeLor.getInstance().isSessionOpen());
        controller.pause().stop();
        idle();
        assertFalse(ElbeLor.getInstance().isSessionOpen());
    }

    @Test
    public void initKeepsTheSdkTypeAndApp() {
        // The sdk type "Unity" is expected to come out prefixed as "Android Unity", while the
        // version and app id pass through unchanged.
        binder.init("app-1", "secret", "Unity", "2.1");
        idle();
        assertEquals("Android Unity", ElbeLor.SDK_TYPE);
        assertEquals("2.1", ElbeLor.SDK_VERSION);
        assertEquals("app-1", ElbeLor.getInstance().getAppId());
    }

    @Test
    public void userInfoTakesOnlyTheSerializedForm() {
        // Only the JSON form is taken: the second call, in key=value text, is expected to leave
        // the first call's value in place rather than replace or clear it.
        binder.setUserInfo("{\"nick\":\"kim\"}");
        binder.setUserInfo("nick=lee");
        assertEquals("kim", ElbeLor.getUserInfo().get("nick"));
    }

    @Test
    public void eventsReachTheSdk() {
        binder.trackEvent("open_shop");
        binder.trackEventDict("buy", "{\"item\":\"sword\"}");
        // The dictionary event is expected as the name followed by the map's text form,
        // buy{item=sword}. The purchase is expected as the newest event, with its order id o1 in
        // the text.
        binder.trackPurchaseEvent("shop", "buy", "gem", 1.5, "USD", "o1", "p1", "c1", "t1");
        assertTrue(ElbeLor.getInstance().getEvents().contains("open_shop"));
        assertTrue(ElbeLor.getInstance().getEvents().contains("buy{item=sword}"));
        assertTrue(ElbeLor.getInstance().getEvents().get(ElbeLor.getInstance().getEvents().size() - 1).contains("order o1"));
    }

    @Test
    public void interstitialOutcomesReachUnityAsJson() throws Exception {
        binder.init("app-1", "secret", "Unity", "2.1");
        // Caching comes after init. Its outcome reaches Unity as a message whose handlerKey names
        // the callback and whose placement echoes the argument.
        binder.cacheInterstitial("level_end");
        idle();
        JSONObject cached = lastMessage();
        assertEquals("OnCacheInterstitial", cached.getString("handlerKey"));
        assertEquals("level_end", cached.getString("placement"));
        assertTrue(binder.hasCachedInterstitial("level_end"));

        binder.openInterstitial("level_end");
        idle();
        assertEquals("OnOpenInterstitial", lastMessage().getString("handlerKey"));

        // A second open of the same placement is expected to fail, which shows the first open used
        // up the cached interstitial; the failure message also carries an error field.
        binder.openInterstitial("level_end");
        idle();
        JSONObject failed = lastMessage();
        assertEquals("OnFailToOpenInterstitial", failed.getString("handlerKey"));
        assertTrue(failed.has("error"));

        // An empty placement name is expected to make caching fail rather than be ignored.
        binder.cacheInterstitial("");
        idle();
        assertEquals("OnFailToCacheInterstitial", lastMessage().getString("handlerKey"));
    }

    @Test
    public void notificationsArePostedWhilePushIsOn() {
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id passed in, so getNotification(3) finds it. After
        // push is turned off, showing id 4 is expected to post nothing at all.
        binder.setPushEnable(true);
        binder.showNotification(3, "Energy", "Your energy is full", true);
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));

        binder.setPushEnable(false);
        assertFalse(binder.isPushEnabled());
        binder.showNotification(4, "Energy", "again", false);
        assertEquals(null, shadowOf(manager).getNotification(4));
    }
}
