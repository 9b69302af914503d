package example;

import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.idle;

import android.provider.Settings;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.server.Server;
import com.galvano.tracker.unity.JoypleTrackerPlugin;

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
        JoypleTrackerPlugin.trackerEventGamePlayStart();
        TestSupport.await(() -> !TrackerRoutes.logs.isEmpty());

        // The device's Android id (Robolectric has none), which the guest login needs, and the
        // manifest's c2dm RECEIVE permission, which Android grants at install and push needs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-1");
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.RECEIVE");

        // Joyple.Common.Init (it starts the sign-in and push services; push fetches the FCM token),
        // then the service URLs.
        Joyple.Common.Init(activity, "example-secret", 101, Market.GOOGLE, LogLevel.RELEASE);
        AtomicReference<JoypleResult<JSONObject>> urls = new AtomicReference<>();
        Joyple.Common.RequestJoypleServiceURL(Server.LIVE, urls::set);
        TestSupport.await(() -> urls.get() != null);
        System.out.println("RequestJoypleServiceURL: " + urls.get());
        System.out.println("service URLs: account " + Joyple.Common.GetAccountServiceURL() + ", contents " + Joyple.Common.GetConentsServiceURL()
                + ", billing " + Joyple.Common.GetBillingServiceURL() + ", system " + Joyple.Common.GetSystemServiceURL()
                + ", message " + Joyple.Common.GetMessageServiceURL() + ", IAA " + Joyple.Common.GetIAAServiceURL());
        System.out.println("GetRegistrationID: " + Joyple.Message.GetRegistrationID().getRegistrationId());

        // Joyple.Auth.Login, then the guest login (the game skips the terms screen).
        Joyple.Common.SetIgnoreEura(true);
        AtomicReference<JoypleResult<Void>> login = new AtomicReference<>();
        Joyple.Auth.Login(activity, login::set);
        TestSupport.await(() -> login.get() != null);
        System.out.println("Login (auto-login from kept tokens): " + login.get());
        AtomicReference<JoypleResult<Void>> guest = new AtomicReference<>();
        Joyple.Auth.LoginWithType(activity, AuthType.GUEST, guest::set);
        TestSupport.await(() -> guest.get() != null);
        String userKey = Joyple.User.GetLocalUser().getUserKey();
        System.out.println("LoginWithType(GUEST): " + guest.get() + ", user key " + userKey + ", login type " + Joyple.Auth.GetCurrentAuthType());

        // The push token, registered under the user key that the login gave (none before it).
        AtomicReference<JoypleResult<Void>> registered = new AtomicReference<>();
        Joyple.Message.RequestRegisterPushToken(activity, "", userKey, registered::set);
        TestSupport.await(() -> registered.get() != null);
        System.out.println("RequestRegisterPushToken(\"\", \"" + userKey + "\"): " + registered.get());
    }
}
