/*
 * Runs each sign-in and account job through Joyple.Auth and checks the session, the local profile
 * and, where a job changes an account, the records in AccountRoutes. Every test begins at
 * AccountTestSupport.start, on a new device with nobody signed in. Jobs that open a provider
 * screen go through screen, which answers that screen with a result code and an intent; the rest
 * go through done or await, which wait for the callback. Most tests compare
 * Profile.getLoginUserKey before and after a job to tell whether it reached the same account or
 * made a new one.
 */
package com.galvano.platform.account;

import static com.galvano.platform.account.AccountTestSupport.await;
import static com.galvano.platform.account.AccountTestSupport.done;
import static com.galvano.platform.account.AccountTestSupport.googleAccount;
import static com.galvano.platform.account.AccountTestSupport.screen;
import static com.galvano.platform.account.AccountTestSupport.guestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccountRoutes;
import support.TestSupport;

/** The sign-in and account jobs, each through Joyple.Auth. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    private Activity activity;

    @Before
    public void init() {
        activity = AccountTestSupport.start();
    }

    /**
     * Gives the service types of the signed-in profile in the order Profile.getServices lists
     * them. The tests compare the result with List.of, so that order is part of what they check.
     */
    private static List<String> services() {
        List<String> types = new ArrayList<>();
        for (JoypleService service : Profile.getServices()) types.add(service.getServiceType());
        return types;
    }

    @Test
    public void guestLoginOpensTheSession() {
        // Before any login the getters answer rather than fail: an empty access token, a null auth
        // type, and false for every flag.
        assertFalse(Joyple.Auth.IsLoggedIn());
        assertFalse(Joyple.Auth.HasAccessToken(activity));
        assertEquals("", Joyple.Auth.GetAccessToken());
        assertNull(Joyple.Auth.GetCurrentAuthType());
        assertFalse(Joyple.Auth.IsGuestUser(activity));

        assertTrue(guestLogin(activity).isSuccess());
        assertTrue(Joyple.Auth.IsLoggedIn());
        assertTrue(Joyple.Auth.HasAccessToken(activity));
        assertTrue(Joyple.Auth.IsAlreadyLogin(activity));
        assertTrue(Joyple.Auth.IsGuestUser(activity));
        assertEquals(AuthType.GUEST, Joyple.Auth.GetCurrentAuthType());
        // The session's tokens are expected to equal those saved in shared preferences; the auto
        // login test below starts from that saved pair.
        assertEquals(JoypleSharedPreferenceManager.getAccessToken(activity), Joyple.Auth.GetAccessToken());
        assertEquals(JoypleSharedPreferenceManager.getRefreshToken(activity), Joyple.Auth.GetRefreshToken());
        assertEquals(List.of("guest"), services());
        // The new guest's key also appears in AccountRoutes.users, which shows the login created
        // an account record and did more than open a local session.
        assertTrue(AccountRoutes.users.containsKey(Profile.getLoginUserKey()));
    }

    @Test
    public void autoLoginTakesTheTokensKeptOnTheDevice() {
        // On the new device there are no saved tokens yet, so auto login fails before any guest
        // exists.
        assertEquals(-514, done(cb -> Joyple.Auth.Login(activity, cb)).getErrorCode());
        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        String access = Joyple.Auth.GetAccessToken();
        String refresh = Joyple.Auth.GetRefreshToken();
        // The next start: the session and user are gone, the tokens stay on the device.
        JoypleSession.expires();
        // The pair is written back so that auto login finds exactly these tokens. Getting the same
        // user key and the same access token afterwards shows the tokens were used as they were,
        // with no renewal.
        JoypleSharedPreferenceManager.setTokens(activity, access, refresh);

        assertTrue(done(cb -> Joyple.Auth.Login(activity, cb)).isSuccess());
        assertTrue(Joyple.Auth.IsLoggedIn());
        assertEquals(AuthType.GUEST, Joyple.Auth.GetCurrentAuthType());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(access, Joyple.Auth.GetAccessToken());
    }

    @Test
    public void googleLoginBySignInAndByGivenToken() {
        // googleAccount builds the screen's answer. Its id g-1 becomes the service's third-party
        // user id.
        JoypleResult<Void> signIn = screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.GOOGLE, cb), Activity.RESULT_OK, googleAccount("g-1"));
        assertTrue(signIn.isSuccess());
        assertEquals(AuthType.GOOGLE, Joyple.Auth.GetCurrentAuthType());
        assertFalse(Joyple.Auth.IsGuestUser(activity));
        String userKey = Profile.getLoginUserKey();
        assertEquals("g-1", Profile.getServices().get(0).getThirdUserId());

        // Passing a token skips the screen. The token text itself becomes the third-party id, so a
        // token that differs from the earlier id leads to a different user key.
        assertTrue(done(cb -> Joyple.Auth.LoginWithType(activity, AuthType.GOOGLE, "token-of-someone", cb)).isSuccess());
        assertNotEquals(userKey, Profile.getLoginUserKey());
        assertEquals("token-of-someone", Profile.getServices().get(0).getThirdUserId());
    }

    @Test
    public void appleAndVtcLoginThroughTheWebSignIn() {
        // These web sign-ins answer with a Token extra of the form code:user id, and only the part
        // after the colon identifies the account. With code-1:apple-user the id is apple-user, and
        // code-2 with the same id reaches the same user key.
        Intent apple = new Intent().putExtra("Token", "code-1:apple-user");
        assertTrue(screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.APPLE, cb), AuthType.APPLE.getLoginType(), apple).isSuccess());
        String userKey = Profile.getLoginUserKey();
        assertEquals("apple-user", Profile.getServices().get(0).getThirdUserId());
        apple.putExtra("Token", "code-2:apple-user");
        assertTrue(screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.APPLE, cb), AuthType.APPLE.getLoginType(), apple).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());

        Intent vtc = new Intent().putExtra("Token", "code-3:vtc-user");
        // This login is answered with AuthType.APPLE's login type as the result code, yet it is
        // expected to open a VTC session whose only service is vtc.
        assertTrue(screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.VTC, cb), AuthType.APPLE.getLoginType(), vtc).isSuccess());
        assertEquals(List.of("vtc"), services());
        assertEquals(AuthType.VTC, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void facebookLoginFindsTheAccountItWasLinkedTo() {
        // No account is linked to fb-7 yet, so logging in with it fails with -151. Once the guest
        // links fb-7, the same id logs into that guest's account with the auth type FACEBOOK.
        assertEquals(-151, screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7")).getErrorCode());
        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        assertTrue(screen(activity, cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7")).isSuccess());
        assertEquals(List.of("guest", "facebook"), services());
        // The guest service is still in the list, but with a second service linked IsGuestUser is
        // expected to turn false.
        assertFalse(Joyple.Auth.IsGuestUser(activity));

        assertTrue(done(cb -> Joyple.Auth.Logout(activity, cb)).isSuccess());
        assertTrue(screen(activity, cb -> Joyple.Auth.LoginWithType(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7")).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(AuthType.FACEBOOK, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void joinThenEmailLoginAndKakaoLogin() {
        // Join creates the email account and signs it in. The nickname is expected to be the part
        // of the address before the @.
        assertTrue(done(cb -> Joyple.Auth.LoginWithJoin(activity, "kim@example.com", "pw-1", cb)).isSuccess());
        String userKey = Profile.getLoginUserKey();
        assertEquals("kim", Profile.getLocalUser().getNickName());
        done(cb -> Joyple.Auth.Logout(activity, cb));
        assertTrue(done(cb -> Joyple.Auth.LoginWithEmail(activity, "kim@example.com", "pw-1", cb)).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(AuthType.EMAIL, Joyple.Auth.GetCurrentAuthType());

        // LoginWithKakao replaces the email session with a separate account whose only service is
        // kakao. A second login with the same player id and a new token reaches the same user, so
        // the player id identifies the account, and JoypleGameInfoManager keeps that id.
        assertTrue(done(cb -> Joyple.Auth.LoginWithKakao(activity, "kakao-player-3", "kakao-token", cb)).isSuccess());
        String kakaoUser = Profile.getLoginUserKey();
        assertEquals(List.of("kakao"), services());
        assertTrue(done(cb -> Joyple.Auth.LoginWithKakao(activity, "kakao-player-3", "kakao-token-2", cb)).isSuccess());
        assertEquals(kakaoUser, Profile.getLoginUserKey());
        assertEquals("kakao-player-3", JoypleGameInfoManager.GetInstance().getKakaoPlayerId());
    }

    @Test
    public void idpLoginAloneAndItsImage() {
        // IDPLogin only signs in with the provider and opens no session. GetIDPImageURL can still
        // give an address holding the provider id fb-9, while GUEST is refused with -699.
        assertTrue(screen(activity, cb -> Joyple.Auth.IDPLogin(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-9")).isSuccess());
        assertFalse(Joyple.Auth.IsLoggedIn());
        JoypleResult<String> image = await((IJoypleResultCallback<String> cb) -> Joyple.Auth.GetIDPImageURL(activity, AuthType.FACEBOOK, cb));
        assertTrue(image.getContent().contains("fb-9"));
        assertEquals(-699, done(cb -> Joyple.Auth.IDPLogin(activity, AuthType.GUEST, cb)).getErrorCode());
    }

    @Test
    public void linkGoogleTokenAndEmailToAGuest() {
        guestLogin(activity);
        // A link can be made through the screen, with a token, or with email and password, and
        // each is expected to append its service type after guest in the order made.
        assertTrue(screen(activity, cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.GOOGLE, cb), Activity.RESULT_OK, googleAccount("g-2")).isSuccess());
        assertTrue(done(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, "fb-token", cb)).isSuccess());
        assertTrue(done(cb -> Joyple.Auth.LinkServiceWithEmail(activity, "lee@example.com", "pw", cb)).isSuccess());
        assertEquals(List.of("guest", "google", "facebook", "email"), services());
        assertFalse(Joyple.Auth.IsGuestUser(activity));
    }

    @Test
    public void emailAccountManagement() {
        done(cb -> Joyple.Auth.LoginWithJoin(activity, "park@example.com", "old", cb));
        // Works on the signed-in email account. EMAIL_DUPLICATE fails on the address in use and
        // succeeds on a free one. The password check follows the current password, so after
        // EMAIL_CHANGE_PASSWORD the old one fails with -103. EMAIL_FIND_PASSWD records the address
        // in AccountRoutes.passwordMails.
        assertEquals(-121, done(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, "park@example.com", "", cb)).getErrorCode());
        assertTrue(done(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, "new@example.com", "", cb)).isSuccess());
        assertTrue(done(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_CHECK_PASSWORD, "", "old", cb)).isSuccess());
        assertTrue(done(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_CHANGE_PASSWORD, "", "new", cb)).isSuccess());
        assertEquals(-103, done(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_CHECK_PASSWORD, "", "old", cb)).getErrorCode());
        assertTrue(done(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_FIND_PASSWD, "park@example.com", "", cb)).isSuccess());
        assertTrue(AccountRoutes.passwordMails.contains("park@example.com"));

        done(cb -> Joyple.Auth.Logout(activity, cb));
        guestLogin(activity);
        // EMAIL_REGISTER adds an email login to the guest account, which is why that address and
        // password can sign in again after logout.
        assertTrue(done(cb -> Joyple.Auth.ManagementEmailAccount(activity, EmailOperationType.EMAIL_REGISTER, "choi@example.com", "pw", cb)).isSuccess());
        done(cb -> Joyple.Auth.Logout(activity, cb));
        assertTrue(done(cb -> Joyple.Auth.LoginWithEmail(activity, "choi@example.com", "pw", cb)).isSuccess());
    }

    @Test
    public void logoutAndWithdrawEndTheSession() {
        guestLogin(activity);
        // Logout is expected to clear the session, the saved access token and the local profile.
        // Withdraw also removes the user key from AccountRoutes.users.
        assertTrue(done(cb -> Joyple.Auth.Logout(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.IsLoggedIn());
        assertFalse(Joyple.Auth.HasAccessToken(activity));
        assertNull(Profile.getLocalUser());

        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        assertTrue(done(cb -> Joyple.Auth.Withdraw(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.IsLoggedIn());
        assertFalse(AccountRoutes.users.containsKey(userKey));
    }

    @Test
    public void guestResetAndExistenceChecks() {
        // Before any login both checks report nothing on this device. After a guest login the
        // guest check is true, and CheckExistUserWithJdid gives that guest's user key and its
        // single guest service.
        assertFalse(await((IJoypleResultCallback<Boolean> cb) -> Joyple.Auth.CheckExistGuest(activity, cb)).getContent());
        assertFalse(await(Joyple.Auth::CheckExistUserWithJdid).getContent().isExistUser());
        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        assertTrue(await((IJoypleResultCallback<Boolean> cb) -> Joyple.Auth.CheckExistGuest(activity, cb)).getContent());
        ExistUser existUser = await(Joyple.Auth::CheckExistUserWithJdid).getContent();
        assertEquals(userKey, existUser.getUserKey());
        assertEquals(List.of("guest"), existUser.getServiceTypes());

        // ResetGuest ends the session and detaches the guest from the device, so the next guest
        // login is expected to make a new user key.
        assertTrue(done(cb -> Joyple.Auth.ResetGuest(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.IsLoggedIn());
        assertFalse(await((IJoypleResultCallback<Boolean> cb) -> Joyple.Auth.CheckExistGuest(activity, cb)).getContent());
        guestLogin(activity);
        assertNotEquals(userKey, Profile.getLoginUserKey());
    }

    @Test
    public void chineseRealName() {
        guestLogin(activity);
        // The ID number is checked before it is kept: a short one fails with -110. The
        // 18-character number is accepted, and the answer 19900101 matches its seventh to
        // fourteenth characters; the stored record then reports both exists and adult.
        assertFalse(await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> Joyple.Auth.CheckExistChineseRealName(activity, cb)).getContent().isExist());
        assertEquals(-110, await((IJoypleResultCallback<String> cb) -> Joyple.Auth.AddChineseRealName(activity, "Wang", "123", cb)).getErrorCode());
        assertEquals("19900101", await((IJoypleResultCallback<String> cb) -> Joyple.Auth.AddChineseRealName(activity, "Wang", "11010119900101123X", cb)).getContent());
        JoypleChineseRealNameInfo info = await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> Joyple.Auth.CheckExistChineseRealName(activity, cb)).getContent();
        assertTrue(info.isExist() && info.isAdult());
        assertTrue(await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> Joyple.Auth.ShowChineseRealNameAuthByUI(activity, cb)).getContent().isExist());

        // On a new device another guest finds the same number already registered, and adding it
        // again fails with -112, so one number serves one account only.
        AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        assertTrue(await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> Joyple.Auth.CheckDuplicateExistChineseIDNumber(activity, "11010119900101123X", cb)).getContent().isExist());
        assertEquals(-112, await((IJoypleResultCallback<String> cb) -> Joyple.Auth.AddChineseRealName(activity, "Li", "11010119900101123X", cb)).getErrorCode());
    }

    @Test
    public void playGamesUserKeyLogin() {
        // RequestLoginStateByPGS is false until getSignedInAccountFromIntent is called with the id
        // player-5, and true afterwards.
        assertFalse(await((IJoypleResultCallback<Boolean> cb) -> Joyple.Auth.RequestLoginStateByPGS(activity, cb)).getContent());
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", "player-5"));
        assertTrue(await((IJoypleResultCallback<Boolean> cb) -> Joyple.Auth.RequestLoginStateByPGS(activity, cb)).getContent());

        // The GOOGLE_PLAY login makes a user. After logout, RequestUserKeyByPGS is expected to
        // find exactly that one key, and LoginByPGS with it restores the same user under
        // GOOGLE_PLAY.
        assertTrue(done(cb -> Joyple.Auth.LoginWithType(activity, AuthType.GOOGLE_PLAY, cb)).isSuccess());
        String userKey = Profile.getLoginUserKey();
        done(cb -> Joyple.Auth.Logout(activity, cb));

        List<PGSUserInfo> infos = await((IJoypleResultCallback<List<PGSUserInfo>> cb) -> Joyple.Auth.RequestUserKeyByPGS(activity, cb)).getContent();
        assertEquals(1, infos.size());
        assertEquals(userKey, JoypleAuthService.GetInstance().getPGSUserInfoByUserKey(userKey).getUserKey());
        assertTrue(done(cb -> Joyple.Auth.LoginByPGS(activity, userKey, cb)).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(AuthType.GOOGLE_PLAY, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void profileImageIsPickedCroppedAndUploaded() throws Exception {
        guestLogin(activity);
        // A four-byte file in the cache directory is the picked image; the upload's answer reports
        // its size as 4.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[] {1, 2, 3, 4});
        AtomicReference<JoypleResult<JSONObject>> result = new AtomicReference<>();
        Joyple.Auth.UpdateProfileImage(activity, result::set);
        // The picker's and then the cropper's answer reach the game's activity, which hands them on.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is answered with the file's URI. The cropper is answered with the URI it was
        // started with, so the upload reads the cropped result from there.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
        TestSupport.await(() -> result.get() != null);

        // The error message is the assertion text, so a failed upload shows its reason. The
        // answer's profile_image is expected to become the local user's image URL.
        assertTrue(result.get().getErrorMessage(), result.get().isSuccess());
        assertEquals(4, result.get().getContent().getInt("size"));
        assertEquals(result.get().getContent().getString("profile_image"), Profile.getLocalUser().getProfileImageUrl());
    }
}
