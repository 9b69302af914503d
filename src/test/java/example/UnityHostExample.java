package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.user.JoypleUserService;
import com.galvano.tracker.unity.JoypleTrackerPlugin;
import com.galvano.tracker.unity.JoypleTrackerPluginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import standin.TrackerRoutes;
import support.TestSupport;

/**
 * The start: plays the Unity host. It launches the game's launcher activity and makes the calls
 * that Unity's scripts make, printing what comes back (UnitySendMessage prints each message).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        System.setProperty("galvano.server", StandInServer.start());
        VPUnityActivity activity = Robolectric.buildActivity(VPUnityActivity.class).setup().get();
        idle();

        VPUnityBinder binder = VPUnityBinder.gInstance;
        binder.init("example-app", "example-secret", "Unity", "1.0");
        binder.setUserInfo("{\"nick\":\"player1\",\"server\":\"s1\"}");
        binder.trackEvent("tutorial_done");
        binder.cacheInterstitial("main_menu");
        idle();
        System.out.println("hasCachedInterstitial(main_menu) = " + binder.hasCachedInterstitial("main_menu"));
        binder.openInterstitial("main_menu");
        binder.openInterstitial("shop");
        idle();
        binder.showNotification(1, "Welcome", "The game has started", false);
        System.out.println("notification posted, push enabled = " + binder.isPushEnabled());

        JoypleTrackerPlugin.initialize(101, 1, 1, 7);
        JoypleTrackerPlugin.setLogServer(0);
        JoypleTrackerPluginTest.awaitTimerThread();
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        TestSupport.await(() -> !TrackerRoutes.logs.isEmpty());

        // The device's Android id (Robolectric has none), which the guest login needs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-1");

        // Joyple.Common.Init and RequestJoypleServiceURL, through the service they forward to.
        JoypleCommonService common = JoypleCommonService.GetInstance();
        common.initialize(activity, "example-secret", 101, Market.GOOGLE, LogLevel.RELEASE);
        AtomicReference<JoypleResult<JSONObject>> urls = new AtomicReference<>();
        common.requestJoypleServiceUrl(Server.LIVE, urls::set);
        TestSupport.await(() -> urls.get() != null);
        System.out.println("RequestJoypleServiceURL: " + urls.get());
        System.out.println("service URLs: account " + common.getAccountServiceURL() + ", contents " + common.getConentsServiceURL()
                + ", billing " + common.getBillingServiceURL() + ", system " + common.getSystemServiceURL()
                + ", message " + common.getMessageServiceURL() + ", IAA " + common.getIAAServiceURL());

        // The rest of Joyple.Common.Init: push starts and fetches the FCM token (Android grants the
        // manifest's c2dm RECEIVE permission at install). After login the token is registered under
        // the user key the SDK has then (Joyple.Message.RequestRegisterPushToken).
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        JoypleMessageService push = JoypleMessageService.getInstance();
        push.initialize(activity);
        idle();
        System.out.println("GetRegistrationID: " + push.getRegistrationID().getRegistrationId());

        // Joyple.Auth.Login, then the guest login (the game skips the terms screen), through the
        // service that Joyple.Auth forwards to; Init starts it.
        JoypleAuthService auth = JoypleAuthService.GetInstance();
        auth.initialize();
        common.setIgnoreEura(true);
        AtomicReference<JoypleResult<Void>> login = new AtomicReference<>();
        auth.login(activity, login::set);
        TestSupport.await(() -> login.get() != null);
        System.out.println("Login (auto-login from kept tokens): " + login.get());
        AtomicReference<JoypleResult<Void>> guest = new AtomicReference<>();
        auth.loginWithType(activity, AuthType.GUEST, guest::set);
        TestSupport.await(() -> guest.get() != null);
        System.out.println("LoginWithType(GUEST): " + guest.get() + ", user key " + JoypleUserService.GetInstance().getLocalUser().getUserKey()
                + ", login type " + auth.getCurrentAuthType());

        AtomicReference<JoypleResult<Void>> registered = new AtomicReference<>();
        push.requestRegisterPushToken(activity, Profile.getLoginUserKey(), result -> {
            registered.set(result);
            return null;
        });
        TestSupport.await(() -> registered.get() != null);
        System.out.println("RequestRegisterPushToken(\"" + Profile.getLoginUserKey() + "\"): " + registered.get());
    }
}
