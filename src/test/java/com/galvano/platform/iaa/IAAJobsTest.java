/*
 * Runs the Joyple.IAA ad flows on a Robolectric game activity against StandInServer, whose
 * IAARoutes hold the ad unit configs the tests write and the ad event logs and skip reports the
 * SDK sends. Most tests first start the networks through startAds. They then write a unit into
 * IAARoutes.units, load and show it, and read the logged events in order. Setup prepares game
 * info, fetches the global server info and waits out event logs still queued from an earlier test.
 * After each test, reset puts back the static switches on the ad SDK classes (no-fill unit sets,
 * consent flags, forced failures) and the user settings kept on game info. House ads are played by
 * hand: the video player comes from the ShadowMediaPlayer create listener, the ad screen is built
 * from the started intent, and its result is handed back to the game activity.
 */
package com.galvano.platform.iaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.iaa.model.JoypleRewardItem;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.IAARoutes;
import standin.StandInServer;
import support.TestSupport;

/** The ad jobs of Joyple.IAA on the game's activity, against the stand-in IAA server and ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IAAJobsTest {
    /**
     * Base URL of the server started for this test; it also prefixes the house ads' landing and
     * video URLs.
     */
    private String base;
    private Activity activity;
    /**
     * Filled by the ShadowMediaPlayer create listener and polled by the wait in playHouseAd, so it
     * is a synchronized list; players are taken out in creation order.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void init() throws Exception {
        base = StandInServer.start();
        // Points SDK requests at the started server; reset clears the property so later tests do
        // not inherit the address.
        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, base);
        activity = Robolectric.buildActivity(VPUnityActivity.class).setup().get();
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 77, Market.GOOGLE);
        JoypleGameInfoManager.GetInstance().requestKeyInfo(new JSONObject().put("admob_gdpr", true));
        AtomicReference<JoypleResult<JSONObject>> config = new AtomicReference<>();
        JoypleServerService.RequestGlobalServerInfo(Server.QA, "domain", config::set);
        // Waits for the global server info callback, so no test begins while that request is still
        // in flight.
        TestSupport.await(() -> config.get() != null);
        // Every media source prepares with a 30000 ms duration, so any video URL without a
        // registered exception can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Event logs go out one by one on the ordered thread: let an earlier test's last ones finish.
        CountDownLatch drained = new CountDownLatch(1);
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, drained::countDown);
        // Fails the setup instead of hanging if the DEFAULT queue does not drain within 10
        // seconds.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        // Cleared only after the drain, so index reads such as logs.get(0) refer to this test's
        // own events.
        IAARoutes.logs.clear();
    }

    @After
    public void reset() {
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
        // These static switches change how the ad SDK classes answer; leaving one set would carry
        // no-fill, consent or form failures into the next test.
        ConsentInformation.consentNeeded = false;
        ConsentInformation.privacyOptions = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        UserMessagingPlatform.fails = false;
        RewardedAd.noFillUnits.clear();
        MaxRewardedAd.noFillUnits.clear();
        InterstitialAd.noFillUnits.clear();
        // User key, character info and volume live on the game info singleton and go out with ad
        // requests, so they are put back to empty, null and full volume.
        JoypleGameInfoManager.GetInstance().setIAAUserKey("");
        JoypleGameInfoManager.GetInstance().setIAAGameCharacterInfo(null);
        JoypleGameInfoManager.GetInstance().setIAAVolume(1f);
    }

    /**
     * Init must succeed before any load; the returned list holds the status of each network Init
     * tried to start.
     */
    private List<AdNetworkAdapterStatus> startAds() {
        AtomicReference<JoypleResult<List<AdNetworkAdapterStatus>>> started = new AtomicReference<>();
        Joyple.IAA.Init(activity, started::set);
        assertTrue(await(started).isSuccess());
        return started.get().getContent();
    }

    /** A unit whose ads come from these networks in this order, e.g. (2, "a", 3, "b"). */
    private static void mediationUnit(String unit, Object... networks) throws Exception {
        JSONArray list = new JSONArray();
        // Arguments are read two at a time, a network type and then its unit id, so the count must
        // be even. For example, (3, "max-1", 2, "admob-1") gives two entries, with network 3 and
        // unit max-1 first.
        for (int i = 0; i < networks.length; i += 2) {
            list.put(new JSONObject().put("ad_network_type", networks[i]).put("ad_network_ad_unit_id", networks[i + 1]));
        }
        // ad_type 1 marks a mediation unit here, while the house units below use ad_type 2 with
        // campaign fields; a put under an existing name replaces that unit.
        IAARoutes.units.put(unit, new JSONObject().put("ad_type", 1).put("ad_networks", list));
    }

    private JoypleRewardedAd loadRewarded(String unit) {
        AtomicReference<JoypleResult<JoypleRewardedAd>> loaded = new AtomicReference<>();
        Joyple.IAA.LoadRewardedAd(activity, unit, loaded::set);
        // The result's string is the assertion message, so a failed load shows its error code.
        assertTrue(String.valueOf(await(loaded)), loaded.get().isSuccess());
        return loaded.get().getContent();
    }

    private static JoypleResult<JoypleRewardItem> show(JoypleRewardedAd ad, Activity activity) {
        AtomicReference<JoypleResult<JoypleRewardItem>> shown = new AtomicReference<>();
        // Shows under the fixed placement "shop", which the first logged show event carries.
        ad.showImpl(activity, "shop", shown::set);
        return await(shown);
    }

    /** The logged events, in order, as "NETWORK EVENT". */
    private static List<String> events(int count) {
        // Waits until at least count events have arrived, then copies the whole list under its
        // lock. The result may therefore hold more than count entries, and the tests index into
        // it.
        TestSupport.await(() -> IAARoutes.logs.size() >= count);
        synchronized (IAARoutes.logs) {
            return IAARoutes.logs.stream().map(l -> l.optString("network") + " " + l.optString("ad_event_type")).collect(Collectors.toList());
        }
    }

    @Test
    public void initStartsEachListedNetworkAndAFailedOneIsSkippedWithItsCode() throws Exception {
        // Forces the MAX start to fail, so the status list has AdMob succeeding and MAX failing.
        ShadowSystemProperties.override("debug.joyple.iaa.initfail", "MAX");
        List<AdNetworkAdapterStatus> statuses = startAds();
        assertEquals(2, statuses.size());
        for (AdNetworkAdapterStatus status : statuses) {
            // A status must succeed exactly when its network is ADMOB; its toString is the
            // message, so a mismatch names the status.
            assertEquals(status.toString(), status.getAdNetworkType() == AdNetworkType.ADMOB, status.isSuccess());
        }

        // MAX is listed first but never started, so its turn is logged as LOAD_FAILED with -5016
        // and AdMob then serves the ad.
        mediationUnit("skip-max", 3, "max-1", 2, "admob-1");
        loadRewarded("skip-max");
        assertEquals("MAX LOAD_FAILED", events(1).get(0));
        assertEquals("-5016", IAARoutes.logs.get(0).getString("error_code"));
    }

    @Test
    public void watchedAdRewardsAndLogsShownPaidCompletedThenEarned() throws Exception {
        startAds();
        mediationUnit("admob", 2, "admob-1");
        JoypleRewardedAd ad = loadRewarded("admob");
        JoypleResult<JoypleRewardItem> reward = show(ad, activity);
        assertEquals("Reward", reward.getContent().getItemId());
        // EARNED_REWARD is expected only after rewardDone, as the fourth event following SHOWED,
        // AD_VALUE_RECEIVED and COMPLETED.
        ad.rewardDone();
        assertEquals(List.of("ADMOB SHOWED", "ADMOB AD_VALUE_RECEIVED", "ADMOB COMPLETED", "ADMOB EARNED_REWARD"), events(4));
        // The first event carries the placement that showImpl was given.
        assertEquals("shop", IAARoutes.logs.get(0).getString("placement"));

        // With userCloses set, the next show ends before the reward: the callback gets -5006, and
        // after the four earlier events and two more from this show, STOPPED is the seventh.
        RewardedAd.userCloses = true;
        try {
            JoypleResult<JoypleRewardItem> closed = show(loadRewarded("admob"), activity);
            assertEquals(-5006, closed.getErrorCode());
            assertEquals("ADMOB STOPPED", events(7).get(6));
        } finally {
            RewardedAd.userCloses = false;
        }
    }

    @Test
    public void maxLogsTheAdValueInMicrosAsAdmobDoes() throws Exception {
        startAds();
        mediationUnit("max", 3, "max-1");
        assertEquals("Reward", show(loadRewarded("max"), activity).getContent().getItemId());
        // MAX logs the same sequence as AdMob up to COMPLETED; rewardDone is not called, so no
        // EARNED_REWARD is awaited.
        assertEquals(List.of("MAX SHOWED", "MAX AD_VALUE_RECEIVED", "MAX COMPLETED"), events(3));
        // The stand-in's ad earns 0.001 USD, which AdMob's stand-in reports as 1000 micros.
        assertEquals(1000, IAARoutes.logs.get(1).getDouble("value_micros"), 0.001);
    }

    @Test
    public void eachNetworkLoadFailureFallsThroughToTheNextThenToTheDefaultAd() throws Exception {
        startAds();
        RewardedAd.noFillUnits.add("admob-empty");
        MaxRewardedAd.noFillUnits.add("max-empty");
        // Both listed units return no fill, so each network fails in list order before the load
        // falls back and still succeeds.
        mediationUnit("empty", 2, "admob-empty", 3, "max-empty");
        JoypleRewardedAd ad = loadRewarded("empty");
        List<String> events = events(2);
        assertEquals(List.of("ADMOB LOAD_FAILED", "MAX LOAD_FAILED"), events);
        // Each failure logs its own network's code as a string: 3 for the AdMob unit and 204 for
        // the MAX unit.
        assertEquals("3", IAARoutes.logs.get(0).getString("error_code"));
        assertEquals("204", IAARoutes.logs.get(1).getString("error_code"));
        // The fallback ad is identified by its class name, JoypleMediationRewardedAd.
        assertEquals("com.galvano.platform.iaa.joyple.JoypleMediationRewardedAd", ad.getClass().getName());

        AtomicReference<JoypleResult<JoypleRewardedAd>> unknown = new AtomicReference<>();
        Joyple.IAA.LoadRewardedAd(activity, "no-such-unit", unknown::set);
        // A unit name the server does not know fails the load with -5001 instead of falling back.
        assertEquals(-5001, await(unknown).getErrorCode());
    }

    /** Plays a loaded house ad; its page grants the reward only when it reached the reward time. */
    private JoypleResult<JoypleRewardItem> playHouseAd(boolean reachesRewardTime) throws Exception {
        AtomicReference<JoypleResult<JoypleRewardedAd>> loaded = new AtomicReference<>();
        Joyple.IAA.LoadRewardedAd(activity, "house", loaded::set);
        // Loading creates a MediaPlayer for the video, and the test waits until that player is
        // prepared.
        TestSupport.await(() -> !players.isEmpty() && shadowOf(players.get(0)).isPrepared());
        MediaPlayer player = players.remove(0);
        // The buffering listener that the SDK registered is read from the player's private field
        // and called with 100, reporting the video fully buffered; the load result is awaited only
        // after this.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player, 100);
        JoypleRewardedAd ad = await(loaded).getContent();

        AtomicReference<JoypleResult<JoypleRewardItem>> shown = new AtomicReference<>();
        ad.showImpl(activity, "stage-end", shown::set);
        // The show starts JoypleIAAActivity for result; building the screen from that same intent
        // runs the ad the SDK asked for.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<JoypleIAAActivity> screen = Robolectric.buildActivity(JoypleIAAActivity.class, started.intent).setup();
        // The WebView is the second child of the first view under the content frame, so a change
        // in that layout breaks this lookup.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Marks the page as loaded before the page sends its answers.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // Without the Reward answer only Close is sent, which ends the ad before its reward.
        if (reachesRewardTime) TestSupport.pageAnswers(page, "Reward");
        TestSupport.pageAnswers(page, "Close");
        TestSupport.await(() -> screen.get().isFinishing());
        ShadowActivity finished = shadowOf(screen.get());
        // The screen's result code and intent are passed back as the answer to the started intent,
        // which completes the show callback.
        shadowOf(activity).receiveResult(started.intent, finished.getResultCode(), finished.getResultIntent());
        // Pausing, stopping and destroying the screen releases it before the next play in the same
        // test.
        screen.pause().stop().destroy();
        return await(shown);
    }

    @Test
    public void houseAdRewardsOnlyWhenItsPageReachedTheRewardTime() throws Exception {
        startAds();
        // The unit pays 10 of item gem once the page reports reaching time_to_reward 5; the video
        // is served from the server's files route.
        IAARoutes.units.put("house", new JSONObject().put("ad_type", 2).put("campaign_id", "cp-1").put("campaign_ad_id", "ad-1")
                .put("ad_template_html", IAARoutes.AD_PAGE).put("landing_url", base + "/store")
                .put("video_url", base + "/iaa/files/house.mp4").put("time_to_reward", 5)
                .put("reward", new JSONObject().put("item_id", "gem").put("count", 10)));

        JoypleResult<JoypleRewardItem> early = playHouseAd(false);
        // Closing before the reward gives -5006 and logs only SHOWED and then STOPPED.
        assertEquals(-5006, early.getErrorCode());
        assertEquals(List.of("JOYPLE SHOWED", "JOYPLE STOPPED"), events(2));

        JoypleResult<JoypleRewardItem> watched = playHouseAd(true);
        assertEquals("gem", watched.getContent().getItemId());
        assertEquals(10, watched.getContent().getCount());
        // The second play appends to the same log list after the two earlier entries, so its
        // COMPLETED sits at index 3 and carries the unit's campaign_id.
        assertEquals("JOYPLE COMPLETED", events(4).get(3));
        assertEquals("cp-1", IAARoutes.logs.get(3).getString("campaign_id"));
    }

    @Test
    public void aHouseAdWhoseVideoCannotBeOpenedFailsItsLoadOnce() throws Exception {
        startAds();
        String video = base + "/iaa/files/gone.mp4";
        // An IOException registered for this data source makes the player fail when opening the
        // video, so the load fails with -5103.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video), new IOException("unreachable"));
        IAARoutes.units.put("house", new JSONObject().put("ad_type", 2).put("campaign_id", "cp-1").put("campaign_ad_id", "ad-1")
                .put("ad_template_html", IAARoutes.AD_PAGE).put("landing_url", base + "/store")
                .put("video_url", video).put("time_to_reward", 5)
                .put("reward", new JSONObject().put("item_id", "gem").put("count", 10)));
        AtomicReference<JoypleResult<JoypleRewardedAd>> loaded = new AtomicReference<>();
        Joyple.IAA.LoadRewardedAd(activity, "house", loaded::set);
        // The load is awaited only to know it has finished; its failure code is checked through
        // the logs below.
        await(loaded);

        // Past the 15 seconds of the loading timer, which must not answer a second time.
        Thread.sleep(16_000);
        // Draining the DEFAULT thread after the wait lets any event queued by the timer reach the
        // logs before they are counted.
        CountDownLatch drained = new CountDownLatch(1);
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        List<String> failures = new ArrayList<>();
        synchronized (IAARoutes.logs) {
            for (JSONObject log : IAARoutes.logs) if (log.optString("ad_event_type").equals("LOAD_FAILED")) failures.add(log.optString("error_code"));
        }
        // Exactly one LOAD_FAILED, carrying -5103, shows that the timer's expiry after the failure
        // logged nothing more.
        assertEquals(List.of("-5103"), failures);
    }

    @Test
    public void interstitialLoadsThroughTheMediationOrderAndShows() throws Exception {
        startAds();
        InterstitialAd.noFillUnits.add("admob-empty");
        // AdMob has no fill for its unit, so the interstitial comes from MAX, the second entry.
        mediationUnit("between-stages", 2, "admob-empty", 3, "max-inter");
        AtomicReference<JoypleResult<JoypleInterstitialAd>> loaded = new AtomicReference<>();
        Joyple.IAA.LoadInterstitialAd(activity, "between-stages", loaded::set);
        assertTrue(String.valueOf(await(loaded)), loaded.get().isSuccess());

        AtomicReference<JoypleResult<Void>> shown = new AtomicReference<>();
        loaded.get().getContent().show(activity, "stage-2", shown::set);
        assertTrue(await(shown).isSuccess());
        // The failed AdMob load is logged before the MAX show events.
        assertEquals(List.of("ADMOB LOAD_FAILED", "MAX SHOWED", "MAX COMPLETED"), events(3));

        MaxInterstitialAd.noFillUnits.add("max-inter");
        AtomicReference<JoypleResult<JoypleInterstitialAd>> none = new AtomicReference<>();
        Joyple.IAA.LoadInterstitialAd(activity, "between-stages", none::set);
        // With both networks empty the interstitial load fails with -5004.
        assertEquals(-5004, await(none).getErrorCode());
        MaxInterstitialAd.noFillUnits.clear();
    }

    @Test
    public void consentHoldsAdmobBackUntilItsFormRunsAtShowTime() throws Exception {
        ConsentInformation.consentNeeded = true;
        // Consent is needed and privacy options are required, so the AdMob status reports -5200
        // and CanRequestAds stays false until the form runs.
        ConsentInformation.privacyOptions = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        for (AdNetworkAdapterStatus status : startAds()) {
            if (status.getAdNetworkType() == AdNetworkType.ADMOB) assertEquals(-5200, status.getInitFailErrorCode());
        }
        assertTrue(Joyple.IAA.IsPrivacyOptionsRequirement());
        assertFalse(Joyple.IAA.CanRequestAds());

        mediationUnit("admob", 2, "admob-1");
        // Showing an AdMob ad runs the consent form first; the ad then rewards, and CanRequestAds
        // turns true.
        JoypleResult<JoypleRewardItem> reward = show(loadRewarded("admob"), activity);
        assertTrue(String.valueOf(reward), reward.isSuccess());
        assertTrue(Joyple.IAA.CanRequestAds());

        AtomicReference<JoypleResult<Void>> form = new AtomicReference<>();
        Joyple.IAA.ShowPrivacyOptionsForm(activity, form::set);
        assertTrue(await(form).isSuccess());
        // With fails set, the privacy options form reports error code 1; reset clears the flag.
        UserMessagingPlatform.fails = true;
        AtomicReference<JoypleResult<Void>> failed = new AtomicReference<>();
        Joyple.IAA.ShowPrivacyOptionsForm(activity, failed::set);
        assertEquals(1, await(failed).getErrorCode());
    }

    @Test
    public void userInfoAndVolumeGoWithTheAdRequests() throws Exception {
        startAds();
        // User key, character id and volume are set before the load, so they go with its /v2.1/ads
        // request.
        Joyple.IAA.SetUserInfo(JoypleIAAService.USER_INFO_USER_KEY, "u-42");
        Joyple.IAA.SetUserInfo(JoypleIAAService.USER_INFO_CHARACTER_ID, "c7");
        Joyple.IAA.SetVolume(0f);
        mediationUnit("admob", 2, "admob-1");
        loadRewarded("admob");

        StandInServer.Call request = null;
        synchronized (StandInServer.calls) {
            // The loop keeps the last matching call, the one made by this test's load.
            for (StandInServer.Call call : StandInServer.calls) if (call.path.equals("/v2.1/ads")) request = call;
        }
        assertEquals("u-42", request.param("userkey"));
        // Character info goes as the game-user-info header in key=value; form, while the user key
        // goes as a request parameter.
        assertEquals("character_id=c7;", request.headers.get("game-user-info"));
        // Volume 0 is passed on to MobileAds.appVolume.
        assertEquals(0f, MobileAds.appVolume, 0f);
    }

    @Test
    public void skipEventIsLoggedWithTheUserKey() throws Exception {
        // No startAds runs here; the skip report still goes out with the user key set just before.
        Joyple.IAA.SetUserInfo(JoypleIAAService.USER_INFO_USER_KEY, "u-7");
        Joyple.IAA.LogAdSkipEvent(AdSkipEventType.AD_FREE, "daily-bonus");
        TestSupport.await(() -> !IAARoutes.skips.isEmpty());
        // The newest entry is read, so earlier entries in the list do not affect the check.
        JSONObject skip = IAARoutes.skips.get(IAARoutes.skips.size() - 1);
        assertEquals("daily-bonus", skip.getString("ad_unit_id"));
        assertEquals("AD_FREE", skip.getString("ad_event_type"));
        assertEquals("u-7", skip.getString("userkey"));
    }
}
