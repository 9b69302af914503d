package com.galvano.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.EmulatorDetector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.atomic.AtomicReference;

import standin.CommonRoutes;
import standin.StandInServer;
import support.TestSupport;

/** The start-up jobs below Joyple.Common, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    private String base;
    private Activity activity;

    @Before
    public void init() {
        base = StandInServer.start();
        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, base);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 77, Market.GOOGLE);
        DeviceUtilsManager.GetInstance().initialize(activity);
    }

    @After
    public void unset() {
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
    }

    private static <T> JoypleResult<T> await(AtomicReference<JoypleResult<T>> result) {
        TestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void branchServerHandsOutTheServiceUrls() throws Exception {
        AtomicReference<JoypleResult<JSONObject>> result = new AtomicReference<>();
        JoypleServerService.RequestGlobalServerInfo(Server.LIVE, "domain,sdk", result::set);
        JSONObject content = await(result).getContent();

        assertEquals(base, content.getJSONObject("domain").getString("iaa"));
        assertEquals(Server.LIVE.getServerURL(), JoypleServer.getInstance().getBranchUrl());
        assertEquals(base, JoypleServer.getInstance().getAccountServerUrl());
        assertEquals(base, JoypleServer.getInstance().getLogServerUrl());
    }

    @Test
    public void googleLinkedUserIsTrueAndServerErrorMinus100IsFalse() {
        AtomicReference<JoypleResult<Boolean>> unlinked = new AtomicReference<>();
        JoypleServerService.RequestGlobalServerInfo(Server.QA, "domain", r -> JoypleServerService.requestExistGoogleUser(unlinked::set));
        assertTrue(await(unlinked).isSuccess());
        assertFalse(unlinked.get().getContent());

        CommonRoutes.googleLinkedDevices.add("77:" + DeviceUtilsManager.GetInstance().getDeviceId());
        AtomicReference<JoypleResult<Boolean>> linked = new AtomicReference<>();
        JoypleServerService.requestExistGoogleUser(linked::set);
        assertTrue(await(linked).getContent());
    }

    @Test
    public void emulatorIsToldByItsHardware() {
        AtomicReference<JoypleResult<Boolean>> device = new AtomicReference<>();
        EmulatorDetector.with(activity).detect(device::set);
        assertFalse(device.get().getContent());

        ShadowBuild.setHardware("ranchu");
        AtomicReference<JoypleResult<Boolean>> emulator = new AtomicReference<>();
        EmulatorDetector.with(activity).detect(emulator::set);
        assertTrue(emulator.get().getContent());
    }

    @Test
    public void proxyActivityRelaysTheResultAndFinishes() {
        Intent share = Intent.createChooser(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi").setType("text/plain"), "");
        AtomicReference<Integer> resultCode = new AtomicReference<>();
        JoypleProxyActivity.RunJoypleActivity(activity, share, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxy, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int code, Intent data) {
                resultCode.set(code);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        JoypleProxyActivity proxy = Robolectric.buildActivity(JoypleProxyActivity.class, proxyIntent).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());

        shadowOf(proxy).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(Integer.valueOf(Activity.RESULT_CANCELED), resultCode.get());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void languageIsKeptAndProvidersNeedAnId() {
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        info.setJoypleLanguage("");
        assertEquals(DeviceUtilsManager.getDeviceLanguage(activity), info.getJoypleLanguage());
        info.setJoypleLanguage("ko");
        assertEquals("ko", com.galvano.platform.common.core.JoypleSharedPreferenceManager.getGameLanguageStatus(activity));

        info.setVTCEnabled(false);
        info.registerAuthProviders(provider(AuthType.GOOGLE, "g-id"), provider(AuthType.FACEBOOK, ""), provider(AuthType.VTC, "v-id"));
        assertTrue(info.enableAuthProvider(AuthType.GOOGLE));
        assertFalse(info.enableAuthProvider(AuthType.FACEBOOK));
        assertTrue(info.enableAuthProvider(AuthType.EMAIL));
        assertFalse(info.enableAuthProvider(AuthType.VTC));
        info.setVTCEnabled(true);
        assertTrue(info.enableAuthProvider(AuthType.VTC));
    }

    private static IIdpAuthInfo provider(AuthType type, String id) {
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
