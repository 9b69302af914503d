package com.galvano.platform.account;

import static com.galvano.platform.account.AccountTestSupport.auth;
import static com.galvano.platform.account.AccountTestSupport.await;
import static com.galvano.platform.account.AccountTestSupport.done;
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

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.common.core.ActivityResultHelper;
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

/** The sign-in and account jobs, each through the service that Joyple.Auth forwards to. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    private Activity activity;

    @Before
    public void init() {
        activity = AccountTestSupport.start();
    }

    private static List<String> services() {
        List<String> types = new ArrayList<>();
        for (JoypleService service : Profile.getServices()) types.add(service.getServiceType());
        return types;
    }

    private static Intent googleAccount(String id) {
        return new Intent().putExtra("id", id).putExtra("idToken", "id-token-" + id);
    }

    @Test
    public void guestLoginOpensTheSession() {
        assertFalse(auth.isLoggedIn());
        assertFalse(auth.hasAccessToken(activity));
        assertEquals("", auth.getAccessToken());
        assertNull(auth.getCurrentAuthType());
        assertFalse(auth.isGuestUser(activity));

        assertTrue(guestLogin(activity).isSuccess());
        assertTrue(auth.isLoggedIn());
        assertTrue(auth.hasAccessToken(activity));
        assertTrue(auth.isAlreadyLogin(activity));
        assertTrue(auth.isGuestUser(activity));
        assertEquals(AuthType.GUEST, auth.getCurrentAuthType());
        assertEquals(JoypleSharedPreferenceManager.getAccessToken(activity), auth.getAccessToken());
        assertEquals(JoypleSharedPreferenceManager.getRefreshToken(activity), auth.getRefreshToken());
        assertEquals(List.of("guest"), services());
        assertTrue(AccountRoutes.users.containsKey(Profile.getLoginUserKey()));
    }

    @Test
    public void autoLoginTakesTheTokensKeptOnTheDevice() {
        assertEquals(-514, done(cb -> auth.login(activity, cb)).getErrorCode());
        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        String access = auth.getAccessToken();
        String refresh = auth.getRefreshToken();
        // The next start: the session and user are gone, the tokens stay on the device.
        JoypleSession.expires();
        JoypleSharedPreferenceManager.setTokens(activity, access, refresh);

        assertTrue(done(cb -> auth.login(activity, cb)).isSuccess());
        assertTrue(auth.isLoggedIn());
        assertEquals(AuthType.GUEST, auth.getCurrentAuthType());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(access, auth.getAccessToken());
    }

    @Test
    public void googleLoginBySignInAndByGivenToken() {
        JoypleResult<Void> signIn = screen(activity, cb -> auth.loginWithType(activity, AuthType.GOOGLE, cb), Activity.RESULT_OK, googleAccount("g-1"));
        assertTrue(signIn.isSuccess());
        assertEquals(AuthType.GOOGLE, auth.getCurrentAuthType());
        assertFalse(auth.isGuestUser(activity));
        String userKey = Profile.getLoginUserKey();
        assertEquals("g-1", Profile.getServices().get(0).getThirdUserId());

        assertTrue(done(cb -> auth.loginWithType(activity, AuthType.GOOGLE, "token-of-someone", cb)).isSuccess());
        assertNotEquals(userKey, Profile.getLoginUserKey());
        assertEquals("token-of-someone", Profile.getServices().get(0).getThirdUserId());
    }

    @Test
    public void appleAndVtcLoginThroughTheWebSignIn() {
        Intent apple = new Intent().putExtra("Token", "code-1:apple-user");
        assertTrue(screen(activity, cb -> auth.loginWithType(activity, AuthType.APPLE, cb), AuthType.APPLE.getLoginType(), apple).isSuccess());
        String userKey = Profile.getLoginUserKey();
        assertEquals("apple-user", Profile.getServices().get(0).getThirdUserId());
        apple.putExtra("Token", "code-2:apple-user");
        assertTrue(screen(activity, cb -> auth.loginWithType(activity, AuthType.APPLE, cb), AuthType.APPLE.getLoginType(), apple).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());

        Intent vtc = new Intent().putExtra("Token", "code-3:vtc-user");
        assertTrue(screen(activity, cb -> auth.loginWithType(activity, AuthType.VTC, cb), AuthType.APPLE.getLoginType(), vtc).isSuccess());
        assertEquals(List.of("vtc"), services());
        assertEquals(AuthType.VTC, auth.getCurrentAuthType());
    }

    @Test
    public void facebookLoginFindsTheAccountItWasLinkedTo() {
        assertEquals(-151, screen(activity, cb -> auth.loginWithType(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7")).getErrorCode());
        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        assertTrue(screen(activity, cb -> auth.linkServiceWithAuthType(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7")).isSuccess());
        assertEquals(List.of("guest", "facebook"), services());
        assertFalse(auth.isGuestUser(activity));

        assertTrue(done(cb -> auth.logout(activity, cb)).isSuccess());
        assertTrue(screen(activity, cb -> auth.loginWithType(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7")).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(AuthType.FACEBOOK, auth.getCurrentAuthType());
    }

    @Test
    public void joinThenEmailLoginAndKakaoLogin() {
        assertTrue(done(cb -> auth.loginWithJoin(activity, "kim@example.com", "pw-1", cb)).isSuccess());
        String userKey = Profile.getLoginUserKey();
        assertEquals("kim", Profile.getLocalUser().getNickName());
        done(cb -> auth.logout(activity, cb));
        assertTrue(done(cb -> auth.loginWithEmail(activity, "kim@example.com", "pw-1", cb)).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(AuthType.EMAIL, auth.getCurrentAuthType());

        assertTrue(done(cb -> auth.loginWithKakao(activity, "kakao-token", "kakao-player-3", cb)).isSuccess());
        String kakaoUser = Profile.getLoginUserKey();
        assertEquals(List.of("kakao"), services());
        assertTrue(done(cb -> auth.loginWithKakao(activity, "kakao-token-2", "kakao-player-3", cb)).isSuccess());
        assertEquals(kakaoUser, Profile.getLoginUserKey());
    }

    @Test
    public void idpLoginAloneAndItsImage() {
        assertTrue(screen(activity, cb -> auth.onlyIDPLogin(activity, AuthType.FACEBOOK, cb),
                Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-9")).isSuccess());
        assertFalse(auth.isLoggedIn());
        JoypleResult<String> image = await((IJoypleResultCallback<String> cb) -> auth.getIDPImageURL(activity, AuthType.FACEBOOK, cb));
        assertTrue(image.getContent().contains("fb-9"));
        assertEquals(-699, done(cb -> auth.onlyIDPLogin(activity, AuthType.GUEST, cb)).getErrorCode());
    }

    @Test
    public void linkGoogleTokenAndEmailToAGuest() {
        guestLogin(activity);
        assertTrue(screen(activity, cb -> auth.linkServiceWithAuthType(activity, AuthType.GOOGLE, cb), Activity.RESULT_OK, googleAccount("g-2")).isSuccess());
        assertTrue(done(cb -> auth.linkServiceWithAuthType(activity, AuthType.FACEBOOK, "fb-token", cb)).isSuccess());
        assertTrue(done(cb -> auth.linkServiceWithEmail(activity, "lee@example.com", "pw", cb)).isSuccess());
        assertEquals(List.of("guest", "google", "facebook", "email"), services());
        assertFalse(auth.isGuestUser(activity));
    }

    @Test
    public void emailAccountManagement() {
        done(cb -> auth.loginWithJoin(activity, "park@example.com", "old", cb));
        assertEquals(-121, done(cb -> auth.managementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, "park@example.com", "", cb)).getErrorCode());
        assertTrue(done(cb -> auth.managementEmailAccount(activity, EmailOperationType.EMAIL_DUPLICATE, "new@example.com", "", cb)).isSuccess());
        assertTrue(done(cb -> auth.managementEmailAccount(activity, EmailOperationType.EMAIL_CHECK_PASSWORD, "", "old", cb)).isSuccess());
        assertTrue(done(cb -> auth.managementEmailAccount(activity, EmailOperationType.EMAIL_CHANGE_PASSWORD, "", "new", cb)).isSuccess());
        assertEquals(-103, done(cb -> auth.managementEmailAccount(activity, EmailOperationType.EMAIL_CHECK_PASSWORD, "", "old", cb)).getErrorCode());
        assertTrue(done(cb -> auth.managementEmailAccount(activity, EmailOperationType.EMAIL_FIND_PASSWD, "park@example.com", "", cb)).isSuccess());
        assertTrue(AccountRoutes.passwordMails.contains("park@example.com"));

        done(cb -> auth.logout(activity, cb));
        guestLogin(activity);
        assertTrue(done(cb -> auth.managementEmailAccount(activity, EmailOperationType.EMAIL_REGISTER, "choi@example.com", "pw", cb)).isSuccess());
        done(cb -> auth.logout(activity, cb));
        assertTrue(done(cb -> auth.loginWithEmail(activity, "choi@example.com", "pw", cb)).isSuccess());
    }

    @Test
    public void logoutAndWithdrawEndTheSession() {
        guestLogin(activity);
        assertTrue(done(cb -> auth.logout(activity, cb)).isSuccess());
        assertFalse(auth.isLoggedIn());
        assertFalse(auth.hasAccessToken(activity));
        assertNull(Profile.getLocalUser());

        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        assertTrue(done(cb -> auth.withdraw(activity, cb)).isSuccess());
        assertFalse(auth.isLoggedIn());
        assertFalse(AccountRoutes.users.containsKey(userKey));
    }

    @Test
    public void guestResetAndExistenceChecks() {
        assertFalse(await((IJoypleResultCallback<Boolean> cb) -> auth.checkExistGuest(activity, cb)).getContent());
        assertFalse(await(auth::checkExistUserWithJdid).getContent().isExistUser());
        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        assertTrue(await((IJoypleResultCallback<Boolean> cb) -> auth.checkExistGuest(activity, cb)).getContent());
        ExistUser existUser = await(auth::checkExistUserWithJdid).getContent();
        assertEquals(userKey, existUser.getUserKey());
        assertEquals(List.of("guest"), existUser.getServiceTypes());

        assertTrue(done(cb -> auth.resetGuest(activity, cb)).isSuccess());
        assertFalse(auth.isLoggedIn());
        assertFalse(await((IJoypleResultCallback<Boolean> cb) -> auth.checkExistGuest(activity, cb)).getContent());
        guestLogin(activity);
        assertNotEquals(userKey, Profile.getLoginUserKey());
    }

    @Test
    public void chineseRealName() {
        guestLogin(activity);
        assertFalse(await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> auth.checkExistChineseRealName(activity, cb)).getContent().isExist());
        assertEquals(-110, await((IJoypleResultCallback<String> cb) -> auth.addChineseRealName(activity, "Wang", "123", cb)).getErrorCode());
        assertEquals("19900101", await((IJoypleResultCallback<String> cb) -> auth.addChineseRealName(activity, "Wang", "11010119900101123X", cb)).getContent());
        JoypleChineseRealNameInfo info = await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> auth.checkExistChineseRealName(activity, cb)).getContent();
        assertTrue(info.isExist() && info.isAdult());
        assertTrue(await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> auth.showChineseRealNameAuthByUI(activity, cb)).getContent().isExist());

        AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        assertTrue(await((IJoypleResultCallback<JoypleChineseRealNameInfo> cb) -> auth.checkDuplicateExistChineseIDNumber(activity, "11010119900101123X", cb)).getContent().isExist());
        assertEquals(-112, await((IJoypleResultCallback<String> cb) -> auth.addChineseRealName(activity, "Li", "11010119900101123X", cb)).getErrorCode());
    }

    @Test
    public void playGamesUserKeyLogin() {
        assertFalse(await((IJoypleResultCallback<Boolean> cb) -> auth.requestLoginStateByPGS(activity, cb)).getContent());
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", "player-5"));
        assertTrue(await((IJoypleResultCallback<Boolean> cb) -> auth.requestLoginStateByPGS(activity, cb)).getContent());

        assertTrue(done(cb -> auth.loginWithType(activity, AuthType.GOOGLE_PLAY, cb)).isSuccess());
        String userKey = Profile.getLoginUserKey();
        done(cb -> auth.logout(activity, cb));

        List<PGSUserInfo> infos = await((IJoypleResultCallback<List<PGSUserInfo>> cb) -> auth.requestUserKeyByPGS(activity, cb)).getContent();
        assertEquals(1, infos.size());
        assertEquals(userKey, auth.getPGSUserInfoByUserKey(userKey).getUserKey());
        assertTrue(done(cb -> auth.loginByPGS(activity, userKey, cb)).isSuccess());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(AuthType.GOOGLE_PLAY, auth.getCurrentAuthType());
    }

    @Test
    public void profileImageIsPickedCroppedAndUploaded() throws Exception {
        guestLogin(activity);
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[] {1, 2, 3, 4});
        AtomicReference<JoypleResult<JSONObject>> result = new AtomicReference<>();
        auth.updateProfileImage(activity, result::set);
        // The host hands the picker's and then the cropper's answer to ActivityResultHelper.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ActivityResultHelper.handleOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        ActivityResultHelper.handleOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
        TestSupport.await(() -> result.get() != null);

        assertTrue(result.get().getErrorMessage(), result.get().isSuccess());
        assertEquals(4, result.get().getContent().getInt("size"));
        assertEquals(result.get().getContent().getString("profile_image"), Profile.getLocalUser().getProfileImageUrl());
    }
}
