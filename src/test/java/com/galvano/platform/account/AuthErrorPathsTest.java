/*
 * Checks the error codes Joyple.Auth jobs give when they can't go ahead: calls on a closed
 * session, bad email logins, cancelled sign-in screens, declined terms, a provider account already
 * linked to another user, and saved tokens that expire or are refused. Each test begins at
 * AccountTestSupport.start, on a new device with nobody signed in. done and await wait for the
 * job's callback; screen also answers the screen the job opened with the given result code and
 * intent.
 */
package com.galvano.platform.account;

import static com.galvano.platform.account.AccountTestSupport.await;
import static com.galvano.platform.account.AccountTestSupport.done;
import static com.galvano.platform.account.AccountTestSupport.guestLogin;
import static com.galvano.platform.account.AccountTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import standin.AccountRoutes;
import standin.StandInServer;
import support.TestSupport;

/** The error paths that the sign-in jobs tell apart. */
@RunWith(RobolectricTestRunner.class)
public class AuthErrorPathsTest {
    private Activity activity;

    @Before
    public void init() {
        activity = AccountTestSupport.start();
    }

    @Test
    public void aClosedSessionIsRefused() {
        // Nobody is signed in after start, so each job is expected to fail. The refusal code
        // differs by job rather than by session state alone, so each job is pinned on its own.
        assertEquals(-540, done(cb -> Joyple.Auth.Logout(activity, cb)).getErrorCode());
        assertEquals(-540, done(cb -> Joyple.Auth.Withdraw(activity, cb)).getErrorCode());
        JoypleResult<JSONObject> image = await(cb -> Joyple.Auth.UpdateProfileImage(activity, cb));
        assertEquals(-699, image.getErrorCode());
        assertEquals(-402, done(cb -> Joyple.Auth.LinkServiceWithEmail(activity, "x@example.com", "pw", cb)).getErrorCode());
    }

    @Test
    public void wrongPasswordUnknownAndUsedEmail() {
        // Join creates the account and opens its session, and Logout closes it again. That way the
        // final IsLoggedIn check can only pass if all three later attempts failed.
        done(cb -> Joyple.Auth.LoginWithJoin(activity, "jung@example.com", "right", cb));
        done(cb -> Joyple.Auth.Logout(activity, cb));
        assertEquals(-103, done(cb -> Joyple.Auth.LoginWithEmail(activity, "jung@example.com", "wrong", cb)).getErrorCode());
        assertEquals(-100, done(cb -> Joyple.Auth.LoginWithEmail(activity, "nobody@example.com", "right", cb)).getErrorCode());
        // Joining with an address that is already taken fails even when the password differs from
        // the stored one.
        assertEquals(-121, done(cb -> Joyple.Auth.LoginWithJoin(activity, "jung@example.com", "other", cb)).getErrorCode());
        assertFalse(Joyple.Auth.IsLoggedIn());
    }

    @Test
    public void cancelledSignInLeavesTheSessionClosed() {
        // A cancelled result with no data is expected to give the same code for both provider
        // types, and no session.
        assertEquals(-501, screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.GOOGLE, cb), Activity.RESULT_CANCELED, null).getErrorCode());
        assertEquals(-501, screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.FACEBOOK, cb), Activity.RESULT_CANCELED, null).getErrorCode());
        assertFalse(Joyple.Auth.IsLoggedIn());
    }

    @Test
    public void declinedTermsEndTheGuestLogin() {
        // Turns back on the terms step that start had skipped, so the guest login shows a dialog.
        // Cancelling the dialog is expected to end the login with -521 and leave no session. The
        // one-slot array lets the lambda hand its result out.
        JoypleGameInfoManager.GetInstance().setIgnoreEula(false);
        JoypleResult<Void>[] result = new JoypleResult[1];
        Joyple.Auth.LoginWithType(activity, AuthType.GUEST, r -> result[0] = r);
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.cancel();
        TestSupport.await(() -> result[0] != null);
        assertEquals(-521, result[0].getErrorCode());
        assertFalse(Joyple.Auth.IsLoggedIn());
    }

    @Test
    public void anAccountLinkedElsewhereIsVerifiedAndMerged() {
        // On the first device a guest links Google id g-3, making that guest's key, first, the
        // holder of the link.
        guestLogin(activity);
        String first = Profile.getLoginUserKey();
        screen(activity, cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.GOOGLE, cb), Activity.RESULT_OK, new Intent().putExtra("id", "g-3"));

        // On a new device a second guest can't link g-3 (-121). RequestVerifyAccount then names
        // first as the holder, and merging into it moves the link: g-3 appears at index 1, after
        // the guest entry, and first loses its google entry.
        AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        assertEquals(-121, screen(activity, cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.GOOGLE, cb),
                Activity.RESULT_OK, new Intent().putExtra("id", "g-3")).getErrorCode());
        JoypleResult<JSONObject> holder = await(cb -> Joyple.Auth.RequestVerifyAccount(activity, cb));
        assertEquals(first, holder.getContent().optString("user_key"));
        assertTrue(done(cb -> Joyple.Auth.RequestMergeAccount(activity, first, cb)).isSuccess());
        assertEquals("g-3", Profile.getServices().get(1).getThirdUserId());
        assertFalse(AccountRoutes.users.get(first).services.containsKey("google"));

        // After the merge the current user already has a Google link, so linking a different
        // Google id, g-4, fails with a code of its own.
        assertEquals(-122, screen(activity, cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.GOOGLE, cb),
                Activity.RESULT_OK, new Intent().putExtra("id", "g-4")).getErrorCode());
    }

    @Test
    public void autoLoginRenewsAnExpiredAccessTokenAndForgetsARefusedRefreshToken() {
        // The session is dropped and the saved tokens are written back, as for a later start.
        // After AccountRoutes.expireAccessTokens, Login is expected to call /v2/auth/token with
        // the saved refresh token and come back with a different access token.
        guestLogin(activity);
        String access = Joyple.Auth.GetAccessToken();
        String refresh = Joyple.Auth.GetRefreshToken();
        JoypleSession.expires();
        JoypleSharedPreferenceManager.setTokens(activity, access, refresh);
        AccountRoutes.expireAccessTokens();

        assertTrue(done(cb -> Joyple.Auth.Login(activity, cb)).isSuccess());
        assertNotEquals(access, Joyple.Auth.GetAccessToken());
        assertTrue(StandInServer.calls.stream().anyMatch(call -> call.path.equals("/v2/auth/token") && refresh.equals(call.param("refresh_token"))));

        // The refresh token was used up: the next start with it is refused, and the tokens are gone.
        JoypleSession.expires();
        // The same refresh token is stored again after it has been used. The false HasAccessToken
        // afterwards shows that the failed Login also removed the tokens setTokens had just
        // stored.
        JoypleSharedPreferenceManager.setTokens(activity, access, refresh);
        assertEquals(-402, done(cb -> Joyple.Auth.Login(activity, cb)).getErrorCode());
        assertFalse(Joyple.Auth.HasAccessToken(activity));
    }

    @Test
    public void logoutOfASessionRestoredFromTheTokensHasAClient() throws Exception {
        guestLogin(activity);
        // A new run: the session comes back from the kept tokens, before any login made a client.
        Field client = JoypleAuthService.class.getDeclaredField("mCurrentAuthClient");
        client.setAccessible(true);
        client.set(JoypleAuthService.GetInstance(), null);
        JoypleSession.restoreSessionByTokenInfo();
        assertTrue(Joyple.Auth.IsLoggedIn());

        assertTrue(done(cb -> Joyple.Auth.Logout(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.IsLoggedIn());
    }
}
