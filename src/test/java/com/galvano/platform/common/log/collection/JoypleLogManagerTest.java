package com.galvano.platform.common.log.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.server.Server;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import standin.CommonRoutes;
import support.TestSupport;

/**
 * Client logs go to the log server that the service URLs name; a log that cannot be sent is kept
 * on the device and sent by the next start (the config's log_level starts the upload).
 */
@RunWith(RobolectricTestRunner.class)
public class JoypleLogManagerTest {
    @Rule
    public final TestSupport.Init init = new TestSupport.Init();

    @Before
    public void noLogs() {
        // CommonRoutes.logs is static and outlives each test, so it is emptied before each test.
        CommonRoutes.logs.clear();
    }

    /** Asks for the service URLs; the config's "sdk" section starts the upload at log_level 2. */
    private static void start() {
        CommonRoutes.logLevel = 2;
        TestSupport.serviceUrls(Server.LIVE);
    }

    private int cached() {
        // Stays -1 if getLogInfos answers later than the call returns; callers compare inside
        // await, which retries.
        AtomicInteger size = new AtomicInteger(-1);
        LogLocalDataSource.Companion.getInstance(init.activity).getLogInfos(r -> {
            size.set(r.getContent().size());
            return Unit.INSTANCE;
        });
        return size.get();
    }

    @Test
    public void errorLogReachesTheLogServer() throws Exception {
        start();
        JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13010, -3000, "boom", new ExtraLogInfo("item", "gem"));
        TestSupport.await(() -> !CommonRoutes.logs.isEmpty());

        // Each recorded log is a pair: index 0 is the header, index 1 is the body.
        JSONObject header = CommonRoutes.logs.get(0)[0];
        JSONObject body = CommonRoutes.logs.get(0)[1];
        assertEquals("error", header.getString("log_type"));
        // 77 is the game code that the Init rule passed to Init.
        assertEquals(77, header.getInt("joyple_game_code"));
        assertEquals(13010, body.getInt("log_code"));
        assertEquals(-3000, body.getJSONObject("data").getInt("error_code"));
        assertEquals("gem", body.getJSONObject("data").getJSONObject("error_extra").getString("item"));
    }

    @Test
    public void unsentLogIsKeptAndSentByTheNextStart() throws Exception {
        start();
        int before = cached();
        // The socket is closed before the log is sent, so the upload has no server to reach and
        // the log goes to the device store.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
        JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13020, -1, "offline");
        TestSupport.await(() -> cached() == before + 1);
        assertTrue(CommonRoutes.logs.isEmpty());

        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, init.base);
        start();
        TestSupport.await(() -> cached() == 0);
        assertEquals("offline", CommonRoutes.logs.get(CommonRoutes.logs.size() - 1)[1]
                .getJSONObject("data").getString("error_message"));
    }
}
