/*
 * Drives JoypleTrackerPlugin the way Unity scripts call it inside a VPUnityActivity, then reads
 * back the JSON logs that reached TrackerRoutes.logs. Each test starts from launch, which points
 * galvano.server at StandInServer, initializes the plugin, picks log server 0 and drains the
 * start-up logs. Posts run on AsyncTask.SERIAL_EXECUTOR, so sent waits on that queue before
 * reading. Play-time ticks run on the looper of JoypleTrackerLib's private timer handler, which
 * play advances one second at a time. accessLogs clears the log list after each read, so later
 * reads see only newer logs.
 */
package com.galvano.tracker.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.galvano.tracker.JoypleTrackerLib;
import com.galvano.tracker.net.SSLConnect;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.TrackerRoutes;
import support.TestSupport;

/** Each job run as Unity calls it, checked by what reaches the stand-in log server. */
@RunWith(RobolectricTestRunner.class)
public class JoypleTrackerPluginTest {

    /**
     * Built and set up in launch and ended in close; playTimeAndIdentity pauses and resumes it to
     * check the log sent on pause.
     */
    private ActivityController<VPUnityActivity> controller;

    /**
     * The private mFiveMinTimerHandler is read by reflection because play must advance its looper;
     * a missing field fails the test as an AssertionError instead of a checked exception.
     */
    private static Handler timerHandler() {
        try {
            Field field = JoypleTrackerLib.class.getDeclaredField("mFiveMinTimerHandler");
            field.setAccessible(true);
            return (Handler) field.get(JoypleTrackerLib.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the timer thread run one tick a second for the given seconds. */
    private static void play(int seconds) {
        // The handler is looked up again for every second, and each step runs whatever the timer
        // posted for that second before the next one starts.
        for (int i = 0; i < seconds; i++) shadowOf(timerHandler().getLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The logs the stand-in server got, once every post queued so far has ended. */
    private static List<JSONObject> sent() throws InterruptedException {
        // A task queued on the serial executor runs only after every task queued before it, so its
        // count-down shows that all posts so far have ended; after ten seconds the test fails
        // instead.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        TestSupport.idle();
        // The logs are copied, so a later clear or a newly arrived log does not change the
        // returned list.
        return new ArrayList<>(TrackerRoutes.logs);
    }

    /** One access log as "a1:a2 user", the user being common c2. */
    private static String access(JSONObject log) throws Exception {
        // Only logid 1 with subid 2 counts as an access log; any other log fails here.
        assertEquals(1, log.getInt("logid"));
        assertEquals(2, log.getInt("subid"));
        JSONObject access = log.getJSONObject("game").getJSONObject("access");
        // A missing c2 comes back from opt as null and prints as "null", as in the "1:0 null" sent
        // after a logout.
        return access.getInt("a1") + ":" + access.getInt("a2") + " " + log.getJSONObject("common").opt("c2");
    }

    private static List<String> accessLogs() throws Exception {
        List<String> logs = new ArrayList<>();
        for (JSONObject log : sent()) logs.add(access(log));
        // Clearing here makes each call return only the access logs sent since the previous one.
        TrackerRoutes.logs.clear();
        return logs;
    }

    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        // Every shown dialog is cast to AlertDialog, and nothing here clears the shown list, so
        // the counts in logServerChoice are running totals for the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        return messages;
    }

    @Before
    public void launch() throws Exception {
        // Set before the activity starts, so every request from then on goes to the address
        // StandInServer.start() returns.
        System.setProperty("galvano.server", StandInServer.start());
        controller = Robolectric.buildActivity(VPUnityActivity.class).setup();
        JoypleTrackerPlugin.initialize(101, 1, 1, 7);
        JoypleTrackerPlugin.setLogServer(0);
        // Waiting for the start-up posts and then clearing leaves each test with an empty log
        // list.
        sent();
        TrackerRoutes.logs.clear();
    }

    @After
    public void close() {
        JoypleTrackerPlugin.trackerEventLogout();
        controller.pause().stop().destroy();
    }

    @Test
    public void setUpFillsTheCommonBlock() throws Exception {
        // Traced through the assertions below: 202 lands in c1, 9 in c3, market 3 becomes c6 90,
        // and the OS value 1 shows as c7.
        JoypleTrackerPlugin.initialize(202, 3, 1, 9);
        JoypleTrackerPlugin.setGameBulidVersion("1.2.3");
        JoypleTrackerPlugin.setTrackerID("tracker-9");
        JoypleTrackerPlugin.trackerEventFunnelInstallGame();

        JSONObject common = sent().get(0).getJSONObject("common");
        assertEquals(202, common.getInt("c1"));
        assertEquals(9, common.getInt("c3"));
        assertEquals("1.2.3", common.getString("c4"));
        assertEquals("market 3 has no id of its own: ETC", 90, common.getInt("c6"));
        assertEquals("AOS", 1, common.getInt("c7"));
        assertEquals(1, common.getInt("c9"));
        assertEquals("tracker-9", common.getString("c14"));
        // c17 must be a time stamp shaped like yyyy-MM-dd HH:mm:ss.
        assertTrue(common.getString("c17").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void playTimeAndIdentity() throws Exception {
        // Traced through the assertions: 11 becomes c2, "s1" c5, 5 c15, "auth-1" c10, "key-1" c11
        // and "key-2" c18.
        JoypleTrackerPlugin.trackerEventChangeUserInfo(11, "s1", 5, "auth-1", "key-1", "key-2");
        JoypleTrackerPlugin.trackerEventInGame();
        JSONObject common = sent().get(0).getJSONObject("common");
        assertEquals("s1 5 auth-1 key-1 key-2", common.getString("c5") + " " + common.getInt("c15") + " "
                + common.getString("c10") + " " + common.getString("c11") + " " + common.getString("c18"));
        // An in-game event sends access 1:0 for user 11.
        assertEquals(Arrays.asList("1:0 11"), accessLogs());

        // The first tick counts at once, so the 300th second comes after 299 more.
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        // Play start sends 2:0 and its first tick counts as 1, so the count reaches 300 after 299
        // seconds and is sent as 2:300; the last 3 seconds stay counted.
        play(299 + 3);
        // Changing the user sends the open count of 3 for user 11, then starts user 12 at 2:0; its
        // immediate tick plus play(2) makes 3.
        JoypleTrackerPlugin.trackerEventChangeUserInfo(12, "s2", 6, "auth-2", "key-3", "key-4");
        play(2);
        // Logout sends 2:3 for user 12 and clears the user, so the in-game log after it has c2
        // null.
        JoypleTrackerPlugin.trackerEventLogout();
        JoypleTrackerPlugin.trackerEventInGame();
        assertEquals(Arrays.asList("2:0 11", "2:300 11", "2:3 11", "2:0 12", "2:3 12", "1:0 null"), accessLogs());
        // accessLogs has just cleared the list and nothing was posted since, so this read is
        // empty.
        assertTrue(sent().isEmpty());

        // The main activity's pause sends the seconds so far; after the resume play starts anew.
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        play(4);
        // Pausing sends 2:5: the start's immediate tick plus four played seconds.
        controller.pause();
        // The two seconds while paused send nothing and add nothing, since the next log is the
        // fresh start at 2:0.
        play(2);
        controller.resume();
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        play(1);
        // Play end sends 2:2: the new start's immediate tick plus one played second.
        JoypleTrackerPlugin.trackerEventGamePlayEnd();
        assertEquals(Arrays.asList("2:0 null", "2:5 null", "2:0 null", "2:2 null"), accessLogs());
    }

    @Test
    public void funnelSteps() throws Exception {
        JoypleTrackerPlugin.trackerEventFunnelInstallGame();
        JoypleTrackerPlugin.trackerEventFunnelInitializeStart();
        JoypleTrackerPlugin.trackerEventFunnelDownloadStart();
        JoypleTrackerPlugin.trackerEventFunnelDownloadEnd();
        JoypleTrackerPlugin.trackerEventFunnelInitializeEnd();
        JoypleTrackerPlugin.trackerEventFunnelPolicyStart();
        JoypleTrackerPlugin.trackerEventFunnelPolicyEnd();
        JoypleTrackerPlugin.trackerEventFunnelAuthStart();
        JoypleTrackerPlugin.trackerEventFunnelAuthEnd();
        JoypleTrackerPlugin.trackerEventFunnelInGame();
        JoypleTrackerPlugin.trackerEventFunnelTutorialStart();
        JoypleTrackerPlugin.trackerEventFunnelTutorialEnd();
        // Each step sends one funnel log with logid 1 and subid 1; the fixed steps carry their own
        // f1 and f2, while the KPI call takes both from its arguments.
        JoypleTrackerPlugin.trackerEventFunnelKpi(9100, "boss clear");

        List<String> steps = new ArrayList<>();
        for (JSONObject log : sent()) {
            // Every funnel step must share the 1/1 pair; only the f1 and f2 inside differ.
            assertEquals("1/1", log.getInt("logid") + "/" + log.getInt("subid"));
            JSONObject funnel = log.getJSONObject("game").getJSONObject("funnel");
            steps.add(funnel.getInt("f1") + " " + funnel.getString("f2"));
        }
        assertEquals(Arrays.asList("1000 install game", "2000 initialize start", "2100 download start", "2200 download end",
                "3000 initialize end", "3700 policy start", "3800 policy end", "3900 auth start", "4000 auth end",
                "4500 access", "5000 tutorial start", "6000 tutorial end", "9100 boss clear"), steps);
    }

    @Test
    public void economyAndCustomLogs() throws Exception {
        JoypleTrackerPlugin.trackerEventChangeUserInfo(11, "s1", 5, "auth-1", "key-1", "key-2");
        JoypleTrackerPlugin.trackerEventPay(0, "KRW", "gem.100", "100 gems", 1.99, "order-1", "shop", "gems");
        JoypleTrackerPlugin.trackerEventGoods(3, "buy", 7, "gold", -50, "note", "reason", "price");
        JoypleTrackerPlugin.trackerEventContents(4, "dungeon", 1, 880, 95, "pve", "daily");
        JoypleTrackerPlugin.trackerEventLevelUp(12);
        JoypleTrackerPlugin.trackerEventItem(5, "craft", 40, "sword", 2, "why", "type", "weapon", "w1");
        JoypleTrackerPlugin.trackerEvent(1, 1, "{\"f1\":7777,\"f2\":\"custom\"}", "{\"stage\":\"3-2\",\"hard\":true}");
        JoypleTrackerPlugin.trackerEvent(2, 1, "{\"m3\":4,\"m1\":\"media\"}", "");

        List<JSONObject> logs = sent();
        List<String> ids = new ArrayList<>();
        for (JSONObject log : logs) ids.add(log.getInt("logid") + "/" + log.getInt("subid"));
        // Logs leave in call order: pay, goods, contents, level-up and item get subids 3 to 7, and
        // the two custom logs keep the logid and subid they were given.
        assertEquals(Arrays.asList("1/3", "1/4", "1/5", "1/6", "1/7", "1/1", "2/1"), ids);
        // Each block is compared as its JSON text, so the key order is part of what is checked.
        assertEquals("{\"p4\":\"shop\",\"p3\":\"gems\",\"p2\":\"100 gems\",\"p1\":\"gem.100\",\"p5\":\"KRW\",\"p8\":1,"
                + "\"p7\":\"order-1\",\"p6\":1.99}", logs.get(0).getJSONObject("game").getString("pay"));
        assertEquals("{\"g4\":\"reason\",\"g3\":\"price\",\"g2\":\"buy\",\"g1\":3,\"g5\":7,\"g6\":\"gold\",\"g7\":\"note\","
                + "\"g8\":0}", logs.get(1).getJSONObject("game").getString("goods"));
        assertEquals("{\"c4\":\"pve\",\"c3\":\"daily\",\"c2\":\"dungeon\",\"c1\":4,\"c5\":1,\"c6\":880,\"c7\":95}",
                logs.get(2).getJSONObject("game").getString("conts"));
        // The level-up sends no game block; the level 12 goes into common c15 instead.
        assertFalse("a level-up carries only c15", logs.get(3).has("game"));
        assertEquals(12, logs.get(3).getJSONObject("common").getInt("c15"));
        assertEquals("{\"i4\":\"why\",\"i3\":\"type\",\"i2\":\"craft\",\"i1\":5,\"i8\":\"weapon\",\"i7\":\"w1\","
                + "\"i6\":\"sword\",\"i5\":40,\"i9\":2}", logs.get(4).getJSONObject("game").getString("item"));
        // The third argument of trackerEvent becomes the game block under funnel for logid 1, and
        // the fourth is sent as desc.
        assertEquals("{\"f1\":7777,\"f2\":\"custom\"}", logs.get(5).getJSONObject("game").getString("funnel"));
        assertEquals("{\"stage\":\"3-2\",\"hard\":true}", logs.get(5).getString("desc"));
        // For logid 2 the block goes under medium, and m2, absent from the input, is added as
        // null.
        assertEquals("{\"m3\":4,\"m1\":\"media\",\"m2\":null}", logs.get(6).getJSONObject("game").getString("medium"));
        assertFalse("an empty extend adds no desc", logs.get(6).has("desc"));
    }

    @Test
    public void aLogWithoutANumberGoesOutWithZero() throws Exception {
        JoypleTrackerPlugin.trackerEvent(1, 1, "{\"f2\":\"boss\"}", null);
        // With no f1 in the input, the funnel block gets f1 0, and a null extend still sends the
        // log.
        assertEquals("{\"f1\":0,\"f2\":\"boss\"}", sent().get(0).getJSONObject("game").getString("funnel"));
    }

    @Test
    public void deviceIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set before the second initialize, which picks up device ids again.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        JoypleTrackerPlugin.initialize(101, 1, 1, 7);
        String adid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // The advertising id arrives after initialize returns, so the test polls until
        // getDeviceADID matches AdvertisingIdClient's id.
        TestSupport.await(() -> adid.equals(JoypleTrackerPlugin.getDeviceADID()));
        assertEquals("a1b2c3d4", JoypleTrackerPlugin.getDeviceUDID());

        JoypleTrackerPlugin.trackerEventFunnelInstallGame();
        JSONObject common = sent().get(0).getJSONObject("common");
        assertEquals(Build.VERSION.RELEASE, JoypleTrackerPlugin.getDeviceOsVersion());
        assertEquals(Build.MODEL, JoypleTrackerPlugin.getDeviceModel());
        // The common block carries the OS version in c8, the model in c13, ANDROID_ID in c12 and
        // the advertising id in c16.
        assertEquals(Arrays.asList(Build.VERSION.RELEASE, Build.MODEL, "a1b2c3d4", adid), Arrays.asList(
                common.getString("c8"), common.getString("c13"), common.getString("c12"), common.getString("c16")));
    }

    @Test
    public void offlineLogsAreCachedThenSentOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected network can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        JoypleTrackerPlugin.trackerEventFunnelInstallGame();
        JoypleTrackerPlugin.trackerEventPay(1, "KRW", "gem.100", "100 gems", 1.99, "order-1", "shop", "gems");
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        play(3);
        JoypleTrackerPlugin.trackerEventGamePlayEnd();
        // Offline nothing reaches the server; the funnel and payment logs are kept, and the three
        // seconds of play send nothing later.
        assertTrue("heartbeats are not kept", sent().isEmpty());

        // Back online, play start sends its heartbeat, then the cached logs, payments first.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, the start's access log goes out first, then the payment, then the funnel;
        // end and the next start each send one more access log, and the offline play never shows
        // up.
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        play(1);
        JoypleTrackerPlugin.trackerEventGamePlayEnd();
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        List<String> logs = new ArrayList<>();
        for (JSONObject log : sent()) logs.add(log.getInt("subid") + " " + log.getJSONObject("game").names().get(0));
        assertEquals(Arrays.asList("2 access", "3 pay", "1 funnel", "2 access", "2 access"), logs);
        // The second log received is the cached payment, with its order id unchanged.
        assertEquals("order-1", TrackerRoutes.logs.get(1).getJSONObject("game").getJSONObject("pay").getString("p7"));
    }

    @Test
    public void logServerChoice() throws Exception {
        // QA: logs go to the QA server and missing fields raise alerts; the market id is set,
        // so a gcode of 0 raises none about it.
        JoypleTrackerPlugin.initialize(101, 1, 1, 0);
        // Server 1 is QA; with no user info set, each of the two logs raises six alerts, and the
        // gcode 0 passed to initialize raises none about MARKET_ID.
        JoypleTrackerPlugin.setLogServer(1);
        assertFalse(JoypleTrackerLib.getInstance().getIsLive());
        JoypleTrackerPlugin.trackerEventFunnelKpi(9100, "boss clear");
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        assertEquals(2, sent().size());
        assertEquals("six user fields missing, twice", 12, alerts().size());
        assertFalse(alerts().toString().contains("MARKET_ID"));

        // Server 2 also reports not live, and the in-game log after it adds no alert to the 12.
        JoypleTrackerPlugin.setLogServer(2);
        assertFalse("review uses the QA server", JoypleTrackerLib.getInstance().getIsLive());
        JoypleTrackerPlugin.trackerEventInGame();
        assertEquals("without alerts", 12, alerts().size());
        // Server 5 switches to live.
        JoypleTrackerPlugin.setLogServer(5);
        assertTrue(JoypleTrackerLib.getInstance().getIsLive());
        JoypleTrackerPlugin.setLogServer(2);
        JoypleTrackerPlugin.setIsLive(false);
        assertTrue("setIsLive always picks live", JoypleTrackerLib.getInstance().getIsLive());

        // galvano.server takes the place of the scheme, host and port; unset, the code's URL stands.
        String url = "https://log-api-qa.example/collect/v1/logs?v=1";
        // galvano.server replaces the scheme, host and port, while the path and query stay as
        // given.
        assertEquals(StandInServer.start() + "/collect/v1/logs?v=1", new SSLConnect().postHttps(url, 5000, 5000).getURL().toString());
        // With the property cleared, postHttps keeps the given URL; the finally sets the property
        // again even when this assertion fails.
        System.clearProperty("galvano.server");
        try {
            assertEquals(url, new SSLConnect().postHttps(url, 5000, 5000).getURL().toString());
        } finally {
            System.setProperty("galvano.server", StandInServer.start());
        }
    }
}
