package com.galvano.platform.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.message.fcm.JoypleFcmService;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushSettingInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.PushStatusInfo;
import com.galvano.platform.message.model.PushType;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import standin.CommonScreenRoutes;
import standin.MessageRoutes;
import standin.StandInServer;
import support.TestSupport;

/** The jobs of Joyple.Message, through the service it forwards to, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private final JoypleMessageService service = JoypleMessageService.getInstance();
    private Activity activity;
    private NotificationManager notifications;

    @Before
    public void init() {
        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, StandInServer.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 77, Market.GOOGLE);
        AtomicReference<JoypleResult<JSONObject>> config = new AtomicReference<>();
        JoypleServerService.RequestGlobalServerInfo(Server.LIVE, "domain", config::set);
        TestSupport.await(() -> config.get() != null);
    }

    @After
    public void unset() throws Exception {
        signIn(null);
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(null);
        service.setPushUserKey(null);
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
    }

    /** Profile offers no way to set the user yet (the account area signs users in): set its field. */
    private void signIn(String userKey) throws Exception {
        Field user = Profile.class.getDeclaredField("sLocalUser");
        user.setAccessible(true);
        user.set(null, userKey == null ? null : new JoypleUser(userKey));
        JoypleSharedPreferenceManager.setTokens(activity, userKey == null ? null : "token-" + userKey, null);
    }

    /** The form Joyple.Message hands the service: the caller's callback, returning null. */
    private static <T> Function1<JoypleResult<T>, Unit> into(AtomicReference<JoypleResult<T>> result) {
        return r -> {
            result.set(r);
            return null;
        };
    }

    private static <T> JoypleResult<T> await(AtomicReference<JoypleResult<T>> result) {
        TestSupport.await(() -> result.get() != null);
        return result.get();
    }

    private Notification posted(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void pushTokenIsFetchedKeptFreshAndRegistered() {
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        service.initialize(activity);
        TestSupport.idle();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), service.getRegistrationID().getRegistrationId());

        JoypleFcmService fcm = Robolectric.buildService(JoypleFcmService.class).create().get();
        fcm.onNewToken("rotated-token");
        fcm.onNewToken("");
        TestSupport.idle();
        assertEquals("rotated-token", service.getRegistrationID().getRegistrationId());

        AtomicReference<JoypleResult<Void>> registered = new AtomicReference<>();
        service.requestRegisterPushToken(activity, "user-1", into(registered));
        assertTrue(await(registered).isSuccess());
        assertEquals("rotated-token", MessageRoutes.tokens.get("77:user-1"));
    }

    @Test
    public void notificationIconStyleNamesTheSmallIcon() {
        service.setNotificationIconStyle(activity, "ico_notification", "#FF8800");
        service.sendLocalPush(activity, 3, true, 0, "Now", "shown at once");

        int icon = activity.getResources().getIdentifier("ico_notification", "drawable", activity.getPackageName());
        assertEquals(icon, posted(3).getSmallIcon().getResId());
    }

    @Test
    public void pushStatusIsKeptPerUserAndLogoutTurnsItOn() {
        AtomicReference<JoypleResult<Void>> off = new AtomicReference<>();
        service.updatePushStatus("user-2", PushStatus.ShowAndDeactive, into(off));
        assertTrue(await(off).isSuccess());
        AtomicReference<JoypleResult<PushStatus>> status = new AtomicReference<>();
        service.requestPushStatus("user-2", into(status));
        assertEquals(PushStatus.ShowAndDeactive, await(status).getContent());

        AtomicReference<JoypleResult<Void>> logout = new AtomicReference<>();
        service.updatePushStatusWithLogout("user-2", into(logout));
        assertTrue(await(logout).isSuccess());
        AtomicReference<JoypleResult<PushStatus>> after = new AtomicReference<>();
        service.requestPushStatus("user-2", into(after));
        assertEquals(PushStatus.ShowAndActive, await(after).getContent());

        // Without a key of its own the service uses the push user key, and with none it refuses.
        AtomicReference<JoypleResult<Void>> noKey = new AtomicReference<>();
        service.updatePushStatus(PushStatus.ShowAndDeactive, into(noKey));
        assertEquals(-540, noKey.get().getErrorCode());
        service.setPushUserKey("user-3");
        AtomicReference<JoypleResult<Void>> keyed = new AtomicReference<>();
        service.updatePushStatus(PushStatus.ShowAndDeactive, into(keyed));
        assertTrue(await(keyed).isSuccess());
        AtomicReference<JoypleResult<PushStatus>> own = new AtomicReference<>();
        service.requestPushStatus(into(own));
        assertEquals(PushStatus.ShowAndDeactive, await(own).getContent());
    }

    @Test
    public void sentMessageCarriesBodyAndLinkAndAFailureReachesTheCallback() throws Exception {
        MessageRoutes.tokens.put("77:user-4", "token-4");
        AtomicReference<JoypleResult<Void>> sent = new AtomicReference<>();
        service.requestSendMessage("user-4", "event/7", "come back", into(sent));
        assertTrue(await(sent).isSuccess());
        JSONObject push = MessageRoutes.sent.get(MessageRoutes.sent.size() - 1);
        assertEquals("token-4", push.getString("token"));
        assertEquals("come back", push.getString("body"));
        assertEquals("event/7", push.getString("link_path"));

        AtomicReference<JoypleResult<Void>> nobody = new AtomicReference<>();
        service.requestSendMessage("user-without-token", "event/7", "hello", into(nobody));
        assertFalse(await(nobody).isSuccess());
        assertEquals(-200, nobody.get().getErrorCode());
    }

    @Test
    public void localPushFiresAtItsTimeAndACancelledOneDoesNot() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        service.sendLocalPush(activity, 11, true, 60, "Later", "a minute on");
        service.sendLocalPush(activity, 12, true, 120, "Cancelled", "never");
        service.sendLocalPush(activity, 13, true, 180, "All cancelled", "never");
        assertNull(posted(11));
        assertEquals(3, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(first.getTriggerAtMs() - (now + 60_000)) < 5_000);
        alarms.fireAlarm(first);
        TestSupport.idle();
        assertEquals("Later", posted(11).extras.getString(Notification.EXTRA_TITLE));

        service.cancelLocalPush(activity, 12);
        service.cancelAllLocalPush(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).isEmpty());
        assertNull(posted(12));
    }

    @Test
    public void pushSettingsGoThroughThePolicyInKoreanAndThroughPushStatusElsewhere() throws Exception {
        signIn("user-5");
        JoypleGameInfoManager.GetInstance().setJoypleLanguage("ko");
        AtomicReference<JoypleResult<Void>> updated = new AtomicReference<>();
        service.updatePushSettingInfo(activity, List.of(new PushSettingInfo(PushType.AD, true, false),
                new PushSettingInfo(PushType.NIGHT_PUSH, false, false)), into(updated));
        assertTrue(await(updated).isSuccess());
        assertEquals(Integer.valueOf(1), CommonScreenRoutes.userPolicies.get("token-user-5").get("AD"));
        assertEquals(Integer.valueOf(0), CommonScreenRoutes.userPolicies.get("token-user-5").get("NIGHT_PUSH"));
        assertEquals("on", MessageRoutes.adConsents.get("token-user-5"));
        AtomicReference<JoypleResult<PushStatusInfo>> korean = new AtomicReference<>();
        service.requestPushSettingInfo(activity, into(korean));
        assertEquals(PushStatus.ShowAndActive, await(korean).getContent().getAdPushStatus());
        assertEquals(PushStatus.ShowAndDeactive, korean.get().getContent().getNightPushStatus());
        // Both calls also set the push status, unawaited; let them land before the next change.
        TestSupport.await(() -> StandInServer.calls.stream().filter(c -> c.path.equals("/push/status/update")
                && "user-5".equals(c.param("userkey"))).count() == 2);

        JoypleGameInfoManager.GetInstance().setJoypleLanguage("en");
        AtomicReference<JoypleResult<Void>> off = new AtomicReference<>();
        service.updatePushSettingInfo(activity, List.of(new PushSettingInfo(PushType.AD, false, false)), into(off));
        assertTrue(await(off).isSuccess());
        AtomicReference<JoypleResult<PushStatusInfo>> other = new AtomicReference<>();
        service.requestPushSettingInfo(activity, into(other));
        assertEquals(PushStatus.ShowAndDeactive, await(other).getContent().getAdPushStatus());
        assertEquals(PushStatus.Hide, other.get().getContent().getNightPushStatus());
    }

    @Test
    public void adPushConsentToastShowsTheChangedTime() throws Exception {
        signIn("user-6");
        AtomicReference<JoypleResult<AdPushInfo>> consent = new AtomicReference<>();
        service.updateAdPushStatus(activity, true, PushStatus.ShowAndDeactive, into(consent));
        long changed = await(consent).getContent().getChangedTime();
        TestSupport.idle();

        assertEquals("off", MessageRoutes.adConsents.get("token-user-6"));
        Date date = new Date(changed * 1000);
        String day = new SimpleDateFormat("yyyy'\\D+'MM'\\D+'dd", Locale.KOREA).format(date);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("(?s).*" + day + ".*"));
    }
}
