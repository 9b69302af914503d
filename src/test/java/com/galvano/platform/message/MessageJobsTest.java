/*
 * Exercises Joyple.Message on the activity AccountTestSupport.start returns, covering push token
 * handling, per-user push status, sent messages, local push scheduling through AlarmManager, push
 * settings and the ad push consent toast. Server effects are read from the MessageRoutes and
 * CommonScreenRoutes maps and from StandInServer.calls. Posted notifications are read through the
 * shadow NotificationManager. Session, language, push user key and the server property are reset
 * after each test, since they are shared singletons or system properties.
 */
package com.galvano.platform.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.log.LogLevel;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.CommonScreenRoutes;
import standin.MessageRoutes;
import standin.StandInServer;
import support.TestSupport;

/** The jobs of Joyple.Message, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private Activity activity;
    /**
     * Read through its shadow to find notifications by the id they were posted under.
     */
    private NotificationManager notifications;

    @Before
    public void init() {
        activity = AccountTestSupport.start();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void unset() {
        // Ends the session and clears the language and push user key that some tests set, so they
        // do not carry into the next test.
        JoypleSession.expires();
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(null);
        JoypleMessageService.getInstance().setPushUserKey(null);
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
    }

    private Notification posted(int id) {
        // Returns null when nothing was posted under that id, which the local push test relies on.
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void pushTokenIsFetchedKeptFreshAndRegistered() {
        // With the receive permission granted, Init fetches the FCM token: after the looper idles,
        // the registration id equals FirebaseMessaging's token.
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        Joyple.Common.Init(activity, "secret", 77, Market.GOOGLE, LogLevel.RELEASE);
        TestSupport.idle();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), Joyple.Message.GetRegistrationID().getRegistrationId());

        JoypleFcmService fcm = Robolectric.buildService(JoypleFcmService.class).create().get();
        // A rotated token replaces the stored one, while the empty token that follows is ignored
        // instead of overwriting it.
        fcm.onNewToken("rotated-token");
        fcm.onNewToken("");
        TestSupport.idle();
        assertEquals("rotated-token", Joyple.Message.GetRegistrationID().getRegistrationId());

        AtomicReference<JoypleResult<Void>> registered = new AtomicReference<>();
        // Even with an empty second argument, the current token is registered and stored under
        // game code and user, here 77:user-1.
        Joyple.Message.RequestRegisterPushToken(activity, "", "user-1", registered::set);
        assertTrue(await(registered).isSuccess());
        assertEquals("rotated-token", MessageRoutes.tokens.get("77:user-1"));
    }

    @Test
    public void notificationIconStyleNamesTheSmallIcon() {
        // The icon name is resolved as a drawable of the app package, and the color is a hex
        // string; a delay of 0 posts at once under id 3.
        Joyple.Message.SetNotificationIconStyle(activity, "ico_notification", "#FF8800");
        Joyple.Message.SendLocalPush(activity, 3, true, 0, "Now", "shown at once");

        int icon = activity.getResources().getIdentifier("ico_notification", "drawable", activity.getPackageName());
        assertEquals(icon, posted(3).getSmallIcon().getResId());
    }

    @Test
    public void pushStatusIsKeptPerUserAndLogoutTurnsItOn() {
        AtomicReference<JoypleResult<Void>> off = new AtomicReference<>();
        // Status is kept per user on the server, so the following request for user-2 reads it
        // back.
        Joyple.Message.UpdatePushStatus("user-2", PushStatus.ShowAndDeactive, off::set);
        assertTrue(await(off).isSuccess());
        AtomicReference<JoypleResult<PushStatus>> status = new AtomicReference<>();
        Joyple.Message.RequestPushStatus("user-2", status::set);
        assertEquals(PushStatus.ShowAndDeactive, await(status).getContent());

        AtomicReference<JoypleResult<Void>> logout = new AtomicReference<>();
        // Logging the user out sets the status back to ShowAndActive.
        Joyple.Message.UpdatePushStatusWithLogout("user-2", logout::set);
        assertTrue(await(logout).isSuccess());
        AtomicReference<JoypleResult<PushStatus>> after = new AtomicReference<>();
        Joyple.Message.RequestPushStatus("user-2", after::set);
        assertEquals(PushStatus.ShowAndActive, await(after).getContent());

        // Without a key of its own the service uses the push user key, and with none it refuses.
        AtomicReference<JoypleResult<Void>> noKey = new AtomicReference<>();
        Joyple.Message.RequestUpdatePushStatus(PushStatus.ShowAndDeactive, noKey::set);
        // The refusal comes back before the call returns, so the result is read without awaiting.
        assertEquals(-540, noKey.get().getErrorCode());
        Joyple.Message.SetPushUserKey("user-3");
        AtomicReference<JoypleResult<Void>> keyed = new AtomicReference<>();
        Joyple.Message.RequestUpdatePushStatus(PushStatus.ShowAndDeactive, keyed::set);
        assertTrue(await(keyed).isSuccess());
        AtomicReference<JoypleResult<PushStatus>> own = new AtomicReference<>();
        // The key-less request reads the status of user-3, the push user key set above.
        Joyple.Message.RequestPushStatus(own::set);
        assertEquals(PushStatus.ShowAndDeactive, await(own).getContent());
    }

    @Test
    public void sentMessageCarriesBodyAndLinkAndAFailureReachesTheCallback() throws Exception {
        // A token stored under 77:user-4 gives the message a target; the sent payload carries that
        // token with the body and the link_path.
        MessageRoutes.tokens.put("77:user-4", "token-4");
        AtomicReference<JoypleResult<Void>> sent = new AtomicReference<>();
        Joyple.Message.RequestSendMessage("user-4", "event/7", "come back", sent::set);
        assertTrue(await(sent).isSuccess());
        JSONObject push = MessageRoutes.sent.get(MessageRoutes.sent.size() - 1);
        assertEquals("token-4", push.getString("token"));
        assertEquals("come back", push.getString("body"));
        assertEquals("event/7", push.getString("link_path"));

        AtomicReference<JoypleResult<Void>> nobody = new AtomicReference<>();
        Joyple.Message.RequestSendMessage("user-without-token", "event/7", "hello", nobody::set);
        assertFalse(await(nobody).isSuccess());
        // A user with no stored token fails with -200.
        assertEquals(-200, nobody.get().getErrorCode());
    }

    @Test
    public void localPushFiresAtItsTimeAndACancelledOneDoesNot() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        // Delays of 60, 120 and 180 seconds schedule three alarms, and nothing is posted until one
        // fires.
        Joyple.Message.SendLocalPush(activity, 11, true, 60, "Later", "a minute on");
        Joyple.Message.SendLocalPush(activity, 12, true, 120, "Cancelled", "never");
        Joyple.Message.SendLocalPush(activity, 13, true, 180, "All cancelled", "never");
        assertNull(posted(11));
        assertEquals(3, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The first alarm is due at now plus 60 × 1000 = 60000 ms, with 5 seconds allowed for time
        // spent between reading now and scheduling.
        assertTrue(Math.abs(first.getTriggerAtMs() - (now + 60_000)) < 5_000);
        alarms.fireAlarm(first);
        // Firing the alarm runs its pending intent; idling lets the notification be posted under
        // id 11.
        TestSupport.idle();
        assertEquals("Later", posted(11).extras.getString(Notification.EXTRA_TITLE));

        // Cancelling one and then all removes the remaining alarms and the stored event ids, so id
        // 12 is never posted.
        Joyple.Message.CancelLocalPush(activity, 12);
        Joyple.Message.CancelAllLocalPush(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).isEmpty());
        assertNull(posted(12));
    }

    @Test
    public void pushSettingsGoThroughThePolicyInKoreanAndThroughPushStatusElsewhere() {
        AccountTestSupport.guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        String token = Joyple.Auth.GetAccessToken();
        // In Korean, settings go to the user policies keyed by the login user key, with true saved
        // as 1 and false as 0, and the AD consent goes as "on" keyed by the access token.
        JoypleGameInfoManager.GetInstance().setJoypleLanguage("ko");
        AtomicReference<JoypleResult<Void>> updated = new AtomicReference<>();
        Joyple.Message.UpdatePushSettingInfo(activity, List.of(new PushSettingInfo(PushType.AD, true, false),
                new PushSettingInfo(PushType.NIGHT_PUSH, false, false)), updated::set);
        assertTrue(await(updated).isSuccess());
        assertEquals(Integer.valueOf(1), CommonScreenRoutes.userPolicies.get(userKey).get("AD"));
        assertEquals(Integer.valueOf(0), CommonScreenRoutes.userPolicies.get(userKey).get("NIGHT_PUSH"));
        assertEquals("on", MessageRoutes.adConsents.get(token));
        AtomicReference<JoypleResult<PushStatusInfo>> korean = new AtomicReference<>();
        Joyple.Message.RequestPushSettingInfo(activity, korean::set);
        // Reading back, a true setting is ShowAndActive and a false one is ShowAndDeactive.
        assertEquals(PushStatus.ShowAndActive, await(korean).getContent().getAdPushStatus());
        assertEquals(PushStatus.ShowAndDeactive, korean.get().getContent().getNightPushStatus());
        // Both calls also set the push status, unawaited; let them land before the next change.
        TestSupport.await(() -> StandInServer.calls.stream().filter(c -> c.path.equals("/push/status/update")
                && userKey.equals(c.param("userkey"))).count() == 2);

        JoypleGameInfoManager.GetInstance().setJoypleLanguage("en");
        AtomicReference<JoypleResult<Void>> off = new AtomicReference<>();
        // In English, AD false reads back as ShowAndDeactive and night push, which was never set,
        // as Hide.
        Joyple.Message.UpdatePushSettingInfo(activity, List.of(new PushSettingInfo(PushType.AD, false, false)), off::set);
        assertTrue(await(off).isSuccess());
        AtomicReference<JoypleResult<PushStatusInfo>> other = new AtomicReference<>();
        Joyple.Message.RequestPushSettingInfo(activity, other::set);
        assertEquals(PushStatus.ShowAndDeactive, await(other).getContent().getAdPushStatus());
        assertEquals(PushStatus.Hide, other.get().getContent().getNightPushStatus());
    }

    @Test
    public void adPushConsentToastShowsTheChangedTime() {
        // The guest login supplies the access token under which the consent is stored.
        AccountTestSupport.guestLogin(activity);
        // Joyple.Message lets the toast show only for Korean.
        JoypleGameInfoManager.GetInstance().setJoypleLanguage("ko");
        AtomicReference<JoypleResult<AdPushInfo>> consent = new AtomicReference<>();
        Joyple.Message.UpdateAdPushStatus(activity, true, PushStatus.ShowAndDeactive, consent::set);
        // The changed time is in seconds, hence the times 1000 when it becomes a Date.
        long changed = await(consent).getContent().getChangedTime();
        // Idling the main looper lets the toast be shown before its text is read.
        TestSupport.idle();

        assertEquals("off", MessageRoutes.adConsents.get(Joyple.Auth.GetAccessToken()));
        Date date = new Date(changed * 1000);
        // The quoted \D+ puts a one-or-more-non-digits pattern between year, month and day, so the
        // toast may use any separators between them; the Korean locale and the default time zone
        // shape the digits.
        String day = new SimpleDateFormat("yyyy'\\D+'MM'\\D+'dd", Locale.KOREA).format(date);
        // (?s) lets . match line breaks, so the day can sit anywhere in a multi-line toast; the
        // toast text doubles as the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("(?s).*" + day + ".*"));
    }
}
