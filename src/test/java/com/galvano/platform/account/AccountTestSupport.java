package com.galvano.platform.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;


import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import support.TestSupport;

/** The start every signed-in job needs (Init, the service URLs, a device), the guest login and the calls' waiting. */
public final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /** Init from the game's activity on a new device with the EULA step skipped, the service URLs fetched, nobody signed in. */
    public static Activity start() {
        Activity activity = TestSupport.init(VPUnityActivity.class, LogLevel.RELEASE);
        newDevice(activity);
        Joyple.Common.SetIgnoreEura(true);
        assertTrue(TestSupport.serviceUrls(Server.QA).isSuccess());
        JoypleSession.expires();
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        AccessToken.setCurrentAccessToken(null);
        return activity;
    }

    /** Another device: a new Android id, which it gives. */
    public static String newDevice(Activity activity) {
        String id = UUID.randomUUID().toString().substring(0, 16);
        useDevice(activity, id);
        return id;
    }

    public static void useDevice(Activity activity, String androidId) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        DeviceUtilsManager.GetInstance().initialize(activity);
    }

    public static <T> JoypleResult<T> await(Consumer<IJoypleResultCallback<T>> call) {
        AtomicReference<JoypleResult<T>> result = new AtomicReference<>();
        call.accept(result::set);
        return TestSupport.await(result);
    }

    /** await for the calls that answer no content. */
    public static JoypleResult<Void> done(Consumer<IJoypleResultCallback<Void>> call) {
        return await(call);
    }

    /** Waits for a result that comes after the screen the call opened (through the proxy activity) has answered. */
    public static JoypleResult<Void> screen(Activity activity, Consumer<IJoypleResultCallback<Void>> call, int resultCode, Intent data) {
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        call.accept(result::set);
        JoypleProxyActivity proxy = TestSupport.proxy(activity);
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivity(), resultCode, data);
        TestSupport.await(() -> result.get() != null);
        return result.get();
    }

    public static JoypleResult<Void> guestLogin(Activity activity) {
        return done(cb -> Joyple.Auth.LoginWithType(activity, AuthType.GUEST, cb));
    }

    /** What Google's sign-in screen hands back for this account. */
    public static Intent googleAccount(String id) {
        return new Intent().putExtra("id", id).putExtra("idToken", "id-token-" + id);
    }

    /** A provider the game enables, as SetAuthProviders takes it. */
    public static IIdpAuthInfo provider(AuthType type, String id) {
        return new IIdpAuthInfo() {
            @Override
            public AuthType getAuthType() {
                return type;
            }

            @Override
            public String getAuthProviderId() {
                return id;
            }
        };
    }
}
