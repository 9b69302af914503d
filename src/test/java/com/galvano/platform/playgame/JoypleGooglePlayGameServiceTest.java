/*
 * Tests the Play Games calls exposed through Joyple.GooglePlayGame: sign-in and sign-out, an init
 * that waits on an update prompt, achievement and leaderboard reports, the two UI screens, PC
 * detection and key mapping. Each test starts the game activity, initializes JoypleGameInfoManager
 * for it and logs out first, so no test starts signed in. Sign-in and the two screens are
 * activity-for-result flows: the call starts an activity, and answer() feeds a result back through
 * the game activity. The static fields GoogleApiAvailabilityLight.status,
 * AchievementsClient.achievements and LeaderboardsClient.bestScores outlive a single test, so
 * tests set or fill them and reset() restores them after each.
 */
package com.galvano.platform.playgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Play Games through Joyple.GooglePlayGame, on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class JoypleGooglePlayGameServiceTest {
    private Activity activity;

    @Before
    public void init() {
        activity = Robolectric.buildActivity(VPUnityActivity.class).setup().get();
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 77, Market.GOOGLE);
        // The service is reached through GetInstance() and keeps its state between tests, so a
        // logout with an empty callback clears any sign-in left by an earlier test.
        Joyple.GooglePlayGame.LogOut(activity, r -> { });
    }

    @After
    public void reset() {
        // Puts the availability status back to SUCCESS after the update-required test changes it.
        GoogleApiAvailabilityLight.status = ConnectionResult.SUCCESS;
        AchievementsClient.achievements.clear();
        LeaderboardsClient.bestScores.clear();
    }

    /** The screen answers the game's activity, which hands the answer on. */
    private void answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the pending request, and receiveResult matches
        // on that request's own intent; calling answer with nothing started throws a
        // NullPointerException on .intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private void signIn() {
        // The reference stays null until the callback runs, which lets tests check whether it has.
        AtomicReference<JoypleResult<Void>> login = new AtomicReference<>();
        Joyple.GooglePlayGame.LogIn(activity, login::set);
        // The sign-in screen's answer carries the player id in the "id" extra.
        answer(Activity.RESULT_OK, new Intent().putExtra("id", "player-1"));
        assertTrue(login.get().isSuccess());
    }

    @Test
    public void signInCancelAndSignOut() {
        assertFalse(Joyple.GooglePlayGame.IsLoginIn());
        AtomicReference<JoypleResult<Void>> cancelled = new AtomicReference<>();
        Joyple.GooglePlayGame.LogIn(activity, cancelled::set);
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled sign-in screen yields error code -501 and leaves the player signed out.
        assertEquals(-501, cancelled.get().getErrorCode());
        assertFalse(Joyple.GooglePlayGame.IsLoginIn());

        signIn();
        assertTrue(Joyple.GooglePlayGame.IsLoginIn());

        AtomicReference<JoypleResult<Void>> logout = new AtomicReference<>();
        Joyple.GooglePlayGame.LogOut(activity, logout::set);
        // LogOut reports at once, with no screen to answer.
        assertTrue(logout.get().isSuccess());
        assertFalse(Joyple.GooglePlayGame.IsLoginIn());
    }

    @Test
    public void aCallWhileInitWaitsOnTheUpdatePromptGetsItsResult() {
        // As at the game's start, with no helper yet, on a device whose Play services need an update.
        ReflectionHelpers.setField(JoypleGooglePlayGameService.GetInstance(), "mGoogleHelper", null);
        GoogleApiAvailabilityLight.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        AtomicReference<JoypleResult<Void>> first = new AtomicReference<>();
        AtomicReference<JoypleResult<Void>> second = new AtomicReference<>();
        Joyple.GooglePlayGame.LogIn(activity, first::set);
        Joyple.GooglePlayGame.LogIn(activity, second::set);
        // Running the main looper starts the pending work; the second call's callback has still
        // not run.
        shadowOf(getMainLooper()).idle();
        assertNull(second.get());

        // Dismissing the prompt lets the pending init finish; both waiting calls then get -500, so
        // the second call was held behind the first and still answered.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals(-500, first.get().getErrorCode());
        assertEquals(-500, second.get().getErrorCode());
    }

    @Test
    public void signedOutReportsFailAndANullCallbackIsAllowed() {
        // The seeded achievement shows that a report made while signed out leaves it unchanged.
        AchievementsClient.achievements.put("std", new Achievement("std", Achievement.TYPE_STANDARD, 0, 0, Achievement.STATE_REVEALED));
        AtomicReference<JoypleResult<Void>> report = new AtomicReference<>();
        Joyple.GooglePlayGame.ReportProgress(activity, "std", 100, report::set);
        assertEquals(-500, report.get().getErrorCode());
        // A null callback must not throw.
        Joyple.GooglePlayGame.ReportProgress(activity, "std", 100, null);
        Joyple.GooglePlayGame.ReportScore(activity, 10, "board");
        assertEquals(Achievement.STATE_REVEALED, AchievementsClient.achievements.get("std").getState());
        // The score report takes no callback, so the only sign it was skipped is the missing
        // bestScores entry.
        assertNull(LeaderboardsClient.bestScores.get("board"));
    }

    @Test
    public void achievementsAndLeaderboards() {
        signIn();
        AchievementsClient.achievements.put("inc", new Achievement("inc", Achievement.TYPE_INCREMENTAL, 10, 0, Achievement.STATE_REVEALED));
        AchievementsClient.achievements.put("std", new Achievement("std", Achievement.TYPE_STANDARD, 0, 0, Achievement.STATE_REVEALED));

        AtomicReference<JoypleResult<Void>> progress = new AtomicReference<>();
        Joyple.GooglePlayGame.ReportProgress(activity, "inc", 37.5, progress::set);
        assertTrue(progress.get().isSuccess());
        // 37.5 percent must come out as 4 current steps for this achievement.
        assertEquals(4, AchievementsClient.achievements.get("inc").getCurrentSteps());
        // Short of 100 % an incremental achievement stays one step short; a null callback is fine.
        Joyple.GooglePlayGame.ReportProgress(activity, "inc", 96, null);
        // 96 percent would round up to the full step count, but the one-step-short rule holds it
        // at 9.
        assertEquals(9, AchievementsClient.achievements.get("inc").getCurrentSteps());
        AtomicReference<JoypleResult<Void>> below = new AtomicReference<>();
        Joyple.GooglePlayGame.ReportProgress(activity, "std", 50, below::set);
        // A standard achievement is not unlocked by a partial report: 50 fails and only 100
        // unlocks it.
        assertFalse(below.get().isSuccess());
        Joyple.GooglePlayGame.ReportProgress(activity, "std", 100, null);
        assertEquals(Achievement.STATE_UNLOCKED, AchievementsClient.achievements.get("std").getState());

        Joyple.GooglePlayGame.ReportScore(activity, 500, "board");
        Joyple.GooglePlayGame.ReportScore(activity, 300, "board");
        // bestScores keeps the higher score: the later 300 does not replace 500.
        assertEquals(Long.valueOf(500), LeaderboardsClient.bestScores.get("board"));

        AtomicReference<JoypleResult<Void>> board = new AtomicReference<>();
        Joyple.GooglePlayGame.ShowLeaderboardByUI(activity, "board", board::set);
        // peek leaves the request queued so answer() can still take it; the leaderboard id travels
        // as the leaderboardId extra.
        assertEquals("board", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        answer(Activity.RESULT_OK, null);
        assertTrue(board.get().isSuccess());

        AtomicReference<JoypleResult<Void>> achievements = new AtomicReference<>();
        Joyple.GooglePlayGame.ShowAchievementsByUI(activity, achievements::set);
        answer(10001, null);
        // Result code 10001 from the achievements screen ends in error -520 and also signs the
        // player out.
        assertEquals(-520, achievements.get().getErrorCode());
        assertFalse(Joyple.GooglePlayGame.IsLoginIn());
    }

    @Test
    public void pcDetection() {
        assertFalse(Joyple.GooglePlayGame.IsGooglePC(activity));
        // Declaring PC_FEATURE on the package manager is what makes IsGooglePC true.
        shadowOf(activity.getPackageManager()).setSystemFeature(JoypleGooglePlayGameService.PC_FEATURE, true);
        assertTrue(Joyple.GooglePlayGame.IsGooglePC(activity));
    }

    @Test
    public void keyMappingOnPcGoesToTheInputSdk() {
        shadowOf(activity.getPackageManager()).setSystemFeature(JoypleGooglePlayGameService.PC_FEATURE, true);
        // LinkedHashMap keeps insertion order, which the expected string below depends on.
        Map<String, List<Integer>> move = new LinkedHashMap<>();
        move.put("Jump", Arrays.asList(KeyEvent.KEYCODE_SPACE));
        move.put("Run", Arrays.asList(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_W));
        Map<String, List<Integer>> menu = new LinkedHashMap<>();
        menu.put("Map", Arrays.asList(KeyEvent.KEYCODE_M));
        Joyple.GooglePlayGame.SetInputKeyMapping(activity, Arrays.asList(new GoogleInputGroup("Move", move), new GoogleInputGroup("Menu", menu)));

        StringBuilder mapped = new StringBuilder();
        Set<Long> ids = new HashSet<>();
        // The mapping is read back through the input SDK's provider, as the platform would ask for
        // it.
        for (InputGroup group : Input.getInputMappingClient(activity).getInputMappingProvider().onProvideInputMap().inputGroups()) {
            mapped.append(group.groupLabel()).append(':');
            for (InputAction action : group.inputActions()) {
                mapped.append(action.actionLabel()).append(action.keycodes()).append(' ');
                ids.add(action.uniqueId());
            }
        }
        // The numbers are the KeyEvent codes of the keys passed in: SPACE 62, SHIFT_LEFT 59, W 51,
        // M 41, listed per action in the order given.
        assertEquals("Move:Jump[62] Run[59, 51] Menu:Map[41] ", mapped.toString());
        // Three actions across both groups must each get a distinct unique id.
        assertEquals(3, ids.size());
    }
}
