/*
 * Checks the start-up jobs of Joyple.Common under the TestSupport.Init rule. According to the
 * first test, the rule leaves secret "secret", game code 77, Market.GOOGLE and DEBUG logging in
 * place, and it gives init.base as the server's address. Asynchronous answers are caught in
 * AtomicReference callbacks and waited for with await. Calls read with a plain get are ones that
 * answer before they return.
 */
package com.galvano.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.galvano.platform.account.AccountTestSupport.done;
import static com.galvano.platform.account.AccountTestSupport.provider;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

/** The start-up jobs of Joyple.Common, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    /**
     * Supplies init.activity and init.base to every test.
     */
    @Rule
    public final TestSupport.Init init = new TestSupport.Init();

    @Test
    public void initKeepsItsValuesRefusesAMissingSecretAndSetsTheLogLevel() {
        assertEquals("secret", Joyple.Common.GetClientSecret());
        assertEquals(77, Joyple.Common.GetGameCode());
        assertEquals(Market.GOOGLE, Joyple.Common.GetMarket());
        assertEquals(LogLevel.DEBUG, JoypleLogger.getLogLevel());

        // Both an empty and a null secret throw JoypleRuntimeException, and the refused call
        // changes nothing: game code and log level stay as they were.
        for (String secret : new String[] {"", null}) {
            try {
                Joyple.Common.Init(init.activity, secret, 88, Market.ONESTORE, LogLevel.RELEASE);
                fail("initialized without a client secret");
            } catch (JoypleRuntimeException expected) {
            }
        }
        assertEquals(77, Joyple.Common.GetGameCode());
        assertEquals(LogLevel.DEBUG, JoypleLogger.getLogLevel());

        Joyple.Common.SetLogLevel(init.activity, LogLevel.RELEASE);
        assertEquals(LogLevel.RELEASE, JoypleLogger.getLogLevel());
    }

    @Test
    public void branchServerHandsOutTheServiceUrls() throws Exception {
        AtomicReference<JoypleResult<JSONObject>> result = new AtomicReference<>();
        Joyple.Common.RequestJoypleServiceURL(Server.LIVE, result::set);
        // The LIVE branch answer sets every service URL to the server's base, which each getter
        // below then returns.
        assertEquals(init.base, await(result).getContent().getString("iaa"));
        for (String url : new String[] {Joyple.Common.GetAccountServiceURL(), Joyple.Common.GetConentsServiceURL(), Joyple.Common.GetBillingServiceURL(),
                Joyple.Common.GetSystemServiceURL(), Joyple.Common.GetMessageServiceURL(), Joyple.Common.GetIAAServiceURL()}) {
            assertEquals(init.base, url);
        }

        AtomicReference<JoypleResult<JSONObject>> noServer = new AtomicReference<>();
        Joyple.Common.RequestJoypleServiceURL(null, noServer::set);
        // A null server answers -500 before the call returns, so no await is needed.
        assertEquals(-500, noServer.get().getErrorCode());
    }

    @Test
    public void settingsAreKeptAndProvidersNeedAnId() {
        Joyple.Common.SetJoypleLanguage("");
        // An empty language falls back to the device language, while "ko" is kept in shared
        // preferences.
        assertEquals(DeviceUtilsManager.getDeviceLanguage(init.activity), Joyple.Common.GetJoypleLanguage());
        Joyple.Common.SetJoypleLanguage("ko");
        assertEquals("ko", JoypleSharedPreferenceManager.getGameLanguageStatus(init.activity));

        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        Joyple.Common.SetVTCEnabled(false);
        Joyple.Common.SetAuthProviders(provider(AuthType.GOOGLE, "g-id"), provider(AuthType.FACEBOOK, ""), provider(AuthType.VTC, "v-id"));
        assertTrue(info.enableAuthProvider(AuthType.GOOGLE));
        // A provider with an empty id stays disabled. EMAIL is enabled even though it is not
        // listed. VTC is enabled only after SetVTCEnabled(true).
        assertFalse(info.enableAuthProvider(AuthType.FACEBOOK));
        assertTrue(info.enableAuthProvider(AuthType.EMAIL));
        assertFalse(info.enableAuthProvider(AuthType.VTC));
        Joyple.Common.SetVTCEnabled(true);
        assertTrue(Joyple.Common.GetVTCEnabled() && info.enableAuthProvider(AuthType.VTC));

        AtomicReference<JoypleResult<JoypleStatusManager.Status>> status = new AtomicReference<>();
        Joyple.Common.SetNativeEventReceiver(status::set);
        JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);
        // The native event receiver gets each status wrapped in a JoypleResult.
        assertEquals(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW, status.get().getContent());
    }

    @Test
    public void countryCodeFromTheCallersAddressOrTheSimAndDeviceValues() {
        AtomicReference<JoypleResult<String>> noMcc = new AtomicReference<>();
        Joyple.Common.RequestCountryCode(noMcc::set);
        // Without an MCC, the country comes from the server's answer for the caller.
        assertEquals("KR", await(noMcc).getContent());

        TelephonyManager telephony = (TelephonyManager) init.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("45005");
        AtomicReference<JoypleResult<String>> byMcc = new AtomicReference<>();
        Joyple.Common.RequestCountryCodeByMcc(init.activity, byMcc::set);
        // With a SIM operator set, RequestCountryCodeByMcc also answers "KR".
        assertEquals("KR", await(byMcc).getContent());

        Settings.Secure.putString(init.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", Joyple.Common.GetDeviceId(init.activity));
        assertEquals(Build.MODEL, Joyple.Common.GetDeviceModel());
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            RuntimeEnvironment.setQualifiers("zh-rTW");
            // A Taiwan locale maps to the SDK's own language code "zt". The default locale is put
            // back in finally, so later tests are unaffected.
            assertEquals("zt", Joyple.Common.GetDeviceLanguage(RuntimeEnvironment.getApplication()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void googleLinkedUserIsTrueAfterAGoogleSignInAndServerErrorMinus100IsFalse() {
        Activity device = AccountTestSupport.start();
        AtomicReference<JoypleResult<Boolean>> unlinked = new AtomicReference<>();
        Joyple.Common.CheckExistGoogleUser(unlinked::set);
        // Before any Google sign-in, the check succeeds with false.
        assertTrue(await(unlinked).isSuccess());
        assertFalse(unlinked.get().getContent());

        // The nanoTime token makes each run sign in with a fresh token.
        assertTrue(done(cb -> Joyple.Auth.LoginWithType(device, AuthType.GOOGLE, "token-" + System.nanoTime(), cb)).isSuccess());
        AtomicReference<JoypleResult<Boolean>> linked = new AtomicReference<>();
        Joyple.Common.CheckExistGoogleUser(linked::set);
        assertTrue(await(linked).getContent());
    }

    @Test
    public void shareRunsInTheProxyActivityAndCopyFillsTheClipboard() {
        AtomicReference<JoypleResult<Void>> shared = new AtomicReference<>();
        Joyple.Common.ShowShareUI(init.activity, "https://example.com/invite", shared::set);
        JoypleProxyActivity proxy = TestSupport.proxy(init.activity);
        Intent chooser = shadowOf(proxy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/invite",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The callback waits for the chooser's result.
        assertNull(shared.get());
        shadowOf(proxy).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Even RESULT_CANCELED counts as success, and the proxy finishes afterwards.
        assertTrue(shared.get().isSuccess());
        assertTrue(proxy.isFinishing());

        AtomicReference<JoypleResult<Void>> copied = new AtomicReference<>();
        Joyple.Common.CopyText(init.activity, "code-123", copied::set);
        ClipboardManager clipboard = (ClipboardManager) init.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // CopyText fills the clipboard and answers before it returns.
        assertTrue(copied.get().isSuccess());
    }

    @Test
    public void emulatorIsToldByItsHardware() {
        AtomicReference<JoypleResult<Boolean>> device = new AtomicReference<>();
        Joyple.Common.CheckEmulator(init.activity, device::set);
        assertFalse(device.get().getContent());

        // Setting the hardware to "ranchu" flips CheckEmulator from false to true.
        ShadowBuild.setHardware("ranchu");
        AtomicReference<JoypleResult<Boolean>> emulator = new AtomicReference<>();
        Joyple.Common.CheckEmulator(init.activity, emulator::set);
        assertTrue(emulator.get().getContent());
    }
}
