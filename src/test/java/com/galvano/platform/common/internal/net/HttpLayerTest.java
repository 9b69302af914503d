package com.galvano.platform.common.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.HttpMethod;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import support.TestSupport;

/** The response envelope and the galvano.server setting, through JoypleHttpCall and ServerResponseHandler. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private static String base;

    @BeforeClass
    public static void server() {
        // Started once for the class; base is the address that every request in answer targets.
        base = StandInServer.start();
        // Answers as the query asks: an HTTP code and a raw body.
        StandInServer.route("GET", "/test/answer", call -> new StandInServer.Reply(
                Integer.parseInt(call.param("code")), "text/plain", call.param("body").getBytes(StandardCharsets.UTF_8)));
    }

    @After
    public void unset() {
        // getUrl reads the property when it is called, so a value left over from one test would
        // redirect every request in the next.
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
    }

    private static JoypleResult<JSONObject> answer(int code, String body) {
        AtomicReference<JoypleResult<JSONObject>> result = new AtomicReference<>();
        // Set inside the callback, so it records the thread the handler's callback actually ran
        // on.
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        JoypleHttpCall.call(new JoypleHttpRequest.Builder(base + "/test/answer")
                .addParameter("code", code).addParameter("body", body).build(),
                new ServerResponseHandler("test", r -> {
                    onMain.set(Looper.myLooper() == Looper.getMainLooper());
                    result.set(r);
                }));
        // The callback is posted to the main looper, which runs posted work only when idled; await
        // idles it in a loop until the result arrives.
        TestSupport.await(() -> result.get() != null);
        assertTrue("callbacks arrive on the main thread", onMain.get());
        return result.get();
    }

    @Test
    public void envelope() throws Exception {
        // Status 1 counts as success, and the content is the whole reply object, so its own "code"
        // field reads back as "KR".
        JoypleResult<JSONObject> success = answer(200, "{\"status\":1,\"code\":\"KR\"}");
        assertTrue(success.isSuccess());
        assertEquals("KR", success.getContent().getString("code"));

        // With status 0, errorCode becomes the result's error code and errorType its message.
        JoypleResult<JSONObject> refused = answer(200, "{\"status\":0,\"error\":{\"errorCode\":-100,\"errorType\":\"NOT_FOUND\"}}");
        assertFalse(refused.isSuccess());
        assertEquals(-100, refused.getErrorCode());
        assertEquals("NOT_FOUND", refused.getErrorMessage());

        // An envelope sent with HTTP 403 still gives the envelope's -401, not the HTTP status.
        JoypleResult<JSONObject> enveloped = answer(403, "{\"status\":0,\"error\":{\"errorCode\":-401,\"errorType\":\"DENIED\"}}");
        assertEquals(-401, enveloped.getErrorCode());
        assertEquals("DENIED", enveloped.getErrorMessage());

        // A non-JSON body on a 502 falls back to the HTTP status as the error code.
        JoypleResult<JSONObject> plain = answer(502, "bad gateway");
        assertFalse(plain.isSuccess());
        assertEquals(502, plain.getErrorCode());
        assertNotNull(plain.getErrorMessage());

        // A 200 whose body does not parse as JSON is expected to fail with -611.
        JoypleResult<JSONObject> unparsable = answer(200, "<html>");
        assertFalse(unparsable.isSuccess());
        assertEquals(-611, unparsable.getErrorCode());
    }

    @Test
    public void noServerFailsWithAMessage() throws Exception {
        int port;
        // The socket takes a free port and is closed at once, so nothing should be listening there
        // when the request is sent.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        JoypleResult<JSONObject> result = answer(200, "{\"status\":1}");
        assertEquals(-500, result.getErrorCode());
        assertFalse(result.getErrorMessage().isEmpty());
    }

    @Test
    public void settingMovesEveryUrlToItsServer() {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder("https://branch.sdk-platform.example/code/country")
                .method(HttpMethod.GET).addParameter("mcc", "450").build();
        // Without the property, GET parameters are appended to the builder's URL as a query.
        assertEquals("https://branch.sdk-platform.example/code/country?mcc=450", request.getUrl());

        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, "http://127.0.0.1:18080");
        // The same request object now reports the property's scheme and host while keeping its
        // path and query.
        assertEquals("http://127.0.0.1:18080/code/country?mcc=450", request.getUrl());
        JoypleHttpRequest post = new JoypleHttpRequest.Builder("https://glogs.example/clients?x=1").method(HttpMethod.POST)
                .addParameter("a", 1).build();
        // A POST keeps its URL's own query, and its parameters go into the body instead.
        assertEquals("http://127.0.0.1:18080/clients?x=1", post.getUrl());
        assertEquals("a=1", post.getRequestBodyStr());
    }
}
