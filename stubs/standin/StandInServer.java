// Stand-in for the game's backend servers (the log, platform and ad servers): a JDK HttpServer on
// 127.0.0.1 with an ephemeral port, state in memory, each request printed to stdout. Each area
// registers its routes from start(); the system property galvano.server points the code at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One request as the routes see it: query and form parameters together in params. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;
        /** The caller's IP address, e.g. 127.0.0.1. */
        public final String remoteAddress;

        Call(String method, String path, String body, String remoteAddress) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.remoteAddress = remoteAddress;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The body as a JSON object; an empty or unparsable body gives an empty object. */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /** The token of an "Authorization: Bearer <token>" header, or null. */
        public String bearer() {
            String authorization = headers.get("authorization");
            return authorization == null || !authorization.startsWith("Bearer ") ? null : authorization.substring(7);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + (body.isEmpty() || !params.isEmpty() ? "" : " " + body);
        }
    }

    public static final class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private static HttpServer server;
    private static String base;
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private StandInServer() {
    }

    /** Starts the server once and gives its base URL, e.g. http://127.0.0.1:41234. */
    public static synchronized String start() {
        if (base != null) return base;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StandInServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each area registers its routes here.
        TrackerRoutes.register();
        CommonRoutes.register(base);
        ReferralRoutes.register();
        CommonScreenRoutes.register(base);
        IAARoutes.register(base);
        AccountRoutes.register(base);
        BillingRoutes.register(base);
        MessageRoutes.register();
        AccountScreenRoutes.register();
        System.out.println("StandInServer started at " + base);
        return base;
    }

    /**
     * Serves method and path, e.g. ("POST", "/collect/v1/logs"). A path ending in "/*" serves every
     * path below it.
     */
    public static void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public static Reply json(int code, JSONObject json) {
        return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A web page with this body. */
    public static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The text (null as "null") made safe for a page's text and attribute values. */
    public static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The success envelope: {"status":1, ...fields}. */
    public static Reply ok(JSONObject fields) throws JSONException {
        return json(200, fields.put("status", 1));
    }

    public static Reply ok() throws JSONException {
        return ok(new JSONObject());
    }

    /** The failure envelope: {"status":0,"error":{"errorCode":code,"errorType":type}}. */
    public static Reply fail(int errorCode, String errorType) throws JSONException {
        return json(200, new JSONObject().put("status", 0)
                .put("error", new JSONObject().put("errorCode", errorCode).put("errorType", errorType)));
    }

    private static Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        for (String p = path; route == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            route = routes.get(method + " " + p + "/*");
        }
        return route;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = read(exchange.getRequestBody());
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body,
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
            decode(exchange.getRequestURI().getRawQuery(), call.params);
            String type = call.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) decode(body, call.params);
            System.out.println("StandInServer <- " + call);
            calls.add(call);
            Route route = find(call.method, call.path);
            reply = route == null ? new Reply(404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8))
                    : route.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
