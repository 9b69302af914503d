/*
 * Drives the Joyple.Facebook entry points on a VPUnityActivity built by Robolectric and checks
 * what reaches the Facebook SDK classes. Their static state (the current AccessToken,
 * AppEventsLogger.events and GraphRequest.objects) is shared across tests and cleared after each
 * one. The tests check three things: app events arrive in call order with their values and
 * parameters; graph requests and the friend finder fail until AddPermissions sets a token and then
 * answer for that token's user; and only a picked image lands in GamingImageUploader.library, with
 * each test answering the picker activity that an upload starts through the shadow activity.
 */
package com.galvano.platform.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.facebook.gamingservices.GamingImageUploader;
import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** The Joyple.Facebook jobs on the game's activity, against the Facebook SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * The activity that every Joyple.Facebook call receives; it is rebuilt before each test so no
     * test sees another's activity.
     */
    private Activity activity;

    @Before
    public void init() {
        // setup() runs create, start and resume and makes the activity visible, so it stands as a
        // running game screen when the jobs start activities for result from it.
        activity = Robolectric.buildActivity(VPUnityActivity.class).setup().get();
    }

    /**
     * The SDK state is static and outlives a test: clearing the token makes the next test start
     * signed out, and emptying the event and graph lists keeps index reads such as events.get(3)
     * counting from this test's first entry.
     */
    @After
    public void reset() {
        AccessToken.setCurrentAccessToken(null);
        AppEventsLogger.events.clear();
        GraphRequest.objects.clear();
    }

    @Test
    public void appEventsReachTheFacebookLoggerInOrder() {
        // The same Bundle goes with both custom events and with the purchase; the purchase event
        // keeps the stage entry and gains a currency entry beside it.
        Bundle data = new Bundle();
        data.putString("stage", "3-2");
        Joyple.Facebook.SetIsDebugEnabled(true);
        // ActivateApp logs its own event first, so it takes index 0 and the purchase lands at
        // index 3 of the four events.
        Joyple.Facebook.ActivateApp(activity, "fb-app-1");
        Joyple.Facebook.LogEventWithType(activity, "stage_clear", data);
        Joyple.Facebook.LogEventWithType(activity, "spend_gems", 25, data);
        Joyple.Facebook.LogPurchaseWithType(activity, new BigDecimal("1.99"), Currency.getInstance("USD"), data);

        assertTrue(FacebookSdk.debugEnabled);
        assertEquals("fb-app-1", FacebookSdk.applicationId);
        // Each event is reduced to name:valueToSum; an event logged without a value shows as null,
        // and the int 25 shows as 25.0, so the sum is held as a floating value.
        List<String> names = AppEventsLogger.events.stream().map(e -> e.name + ":" + e.valueToSum).collect(Collectors.toList());
        assertEquals(Arrays.asList("activateApp:null", "stage_clear:null", "spend_gems:25.0", "purchase:1.99"), names);
        assertEquals("3-2", AppEventsLogger.events.get(3).parameters.getString("stage"));
        assertEquals("USD", AppEventsLogger.events.get(3).parameters.getString("currency"));
    }

    @Test
    public void graphAndFriendFinderActAsThePlayerWhoGrantedPermissions() throws Exception {
        // With no current token yet, the graph call is expected to fail with 190 and the friend
        // finder with -500.
        AtomicReference<JoypleResult<JSONObject>> signedOut = new AtomicReference<>();
        Joyple.Facebook.ExecuteGraphRequest(activity, "me", signedOut::set);
        assertEquals(190, await(signedOut).getErrorCode());
        AtomicReference<JoypleResult<Void>> noFinder = new AtomicReference<>();
        Joyple.Facebook.OpenFriendFinderDialog(activity, noFinder::set);
        assertEquals(-500, await(noFinder).getErrorCode());

        // AddPermissions sets the current AccessToken before returning, since the next line reads
        // its user id at once.
        Joyple.Facebook.AddPermissions(activity, Arrays.asList("public_profile", "user_friends"));
        String me = AccessToken.getCurrentAccessToken().getUserId();
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        // The entry is keyed by the token's user id, yet the request below asks for me/friends, so
        // the request's me must resolve to that user before the lookup.
        GraphRequest.objects.put(me + "/friends", new JSONObject().put("summary", new JSONObject().put("total_count", 3)));

        AtomicReference<JoypleResult<JSONObject>> profile = new AtomicReference<>();
        Joyple.Facebook.ExecuteGraphRequest(activity, "me", profile::set);
        assertEquals(me, await(profile).getContent().getString("id"));
        AtomicReference<JoypleResult<JSONObject>> friends = new AtomicReference<>();
        Joyple.Facebook.ExecuteGraphRequest(activity, "me/friends", friends::set);
        assertEquals(3, await(friends).getContent().getJSONObject("summary").getInt("total_count"));
        AtomicReference<JoypleResult<JSONObject>> unknown = new AtomicReference<>();
        // A path with no entry in GraphRequest.objects comes back as error 803, not as an empty
        // object.
        Joyple.Facebook.ExecuteGraphRequest(activity, "me/nothing", unknown::set);
        assertEquals(803, await(unknown).getErrorCode());

        AtomicReference<JoypleResult<Void>> finder = new AtomicReference<>();
        // With user_friends now granted, the same dialog that failed before the permissions
        // succeeds.
        Joyple.Facebook.OpenFriendFinderDialog(activity, finder::set);
        assertTrue(await(finder).isSuccess());
    }

    @Test
    public void pickedImageIsUploadedAndACancelledVideoPickIsNot() throws Exception {
        Joyple.Facebook.AddPermissions(activity, Arrays.asList("public_profile"));
        File image = new File(activity.getCacheDir(), "shot.png");
        // Five bytes are written, so the uploaded library item must report a size of 5.
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});
        // The library is not cleared in reset, so its size is taken first and the new item is then
        // read at that index.
        int before = GamingImageUploader.library.size();

        AtomicReference<JoypleResult<Void>> uploaded = new AtomicReference<>();
        // The upload starts a picker for result and waits; the test answers the started intent
        // itself with RESULT_OK and the file's Uri, which lets the upload go on.
        Joyple.Facebook.UploadImageToMediaLibrary(activity, uploaded::set);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        // The result's string is the assertion message, so a failed upload shows its error.
        assertTrue(String.valueOf(await(uploaded)), uploaded.get().isSuccess());
        JSONObject item = GamingImageUploader.library.get(before);
        assertEquals("image", item.getString("type"));
        assertEquals(5, item.getInt("size"));

        AtomicReference<JoypleResult<Void>> cancelled = new AtomicReference<>();
        Joyple.Facebook.UploadVideoToMediaLibrary(activity, cancelled::set);
        // A cancelled pick comes back with no data intent: the callback gets -501 and nothing is
        // added, so the library has grown by exactly the one image.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(-501, await(cancelled).getErrorCode());
        assertEquals(before + 1, GamingImageUploader.library.size());
    }
}
