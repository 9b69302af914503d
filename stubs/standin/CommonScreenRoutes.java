// Stand-in routes of the platform's system server (the game's backend) for the common screens:
// the maintenance notice, the policies and each user's answers, the notice lists, the game's
// AES key material, coupons and the coupon page. A signed-in user is told by the bearer token
// the SDK sends; the policy answers belong to the user key that the account routes issued it for.
// State in memory; answers computed from what is sent.
package standin;

import static standin.StandInServer.escape;
import static standin.StandInServer.fail;
import static standin.StandInServer.html;
import static standin.StandInServer.ok;
import static standin.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CommonScreenRoutes {

    /** The policies every game lists, as type and title; SERVICE must be agreed to. */
    private static final String[][] POLICIES = {{"SERVICE", "Terms of Service"}, {"AD", "Ad information"},
            {"NIGHT_PUSH", "Night-time push"}};
    private static final Set<String> REQUIRED = new HashSet<>(List.of("SERVICE", "SERVICE_AD"));

    /** Maintenance by game code, as the server keeps it ({"joyple_check":..,"info":..}); none gives -700. */
    public static final Map<String, JSONObject> maintenance = new ConcurrentHashMap<>();
    /** Notices by game code: noticeList, imageNoticeList, bannerNoticeList, webviewNoticeList. */
    public static final Map<String, JSONObject> notices = new ConcurrentHashMap<>();
    /** Each user's answers by user key: policy type to 0 or 1. */
    public static final Map<String, Map<String, Integer>> userPolicies = new ConcurrentHashMap<>();
    /** Coupon codes that can be redeemed, as "gameCode:code". */
    public static final Set<String> coupons = Collections.synchronizedSet(new HashSet<String>());
    /** Redeemed coupons, each {"user_key","coupon","game_character_id","game_character_name"}. */
    public static final List<JSONObject> redeemed = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static final Map<String, byte[][]> KEYS = new ConcurrentHashMap<>();
    /** The game code each client secret asked /crypt/info for. */
    private static final Map<String, String> GAME_BY_SECRET = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private CommonScreenRoutes() {
    }

    /** Puts a game under maintenance (flag 1 platform, 0 game); dates in seconds. */
    public static void maintain(int gameCode, int flag, String bypassUserKeys, String title, String content, String url,
                                long startDate, long endDate) throws JSONException {
        maintenance.put(String.valueOf(gameCode), new JSONObject()
                .put("joyple_check", new JSONObject().put("flag", flag).put("bypass_userkey", bypassUserKeys))
                .put("info", new JSONObject().put("idx", maintenance.size() + 1).put("title", title).put("content", content)
                        .put("url", url).put("platform", 0).put("gserver", "").put("start_date", startDate).put("end_date", endDate)));
    }

    static void register(String base) {
        route("GET", "/urgent-notice/info", call -> {
            JSONObject notice = maintenance.get(String.valueOf(call.param("gcode")));
            return notice == null ? fail(-700, "NOT_EXIST_URGENT_NOTICE") : ok(new JSONObject(notice.toString()));
        });
        route("GET", "/policy/info", call -> {
            if (call.headers.get("client-secret") == null) return fail(-401, "INVALID_CLIENT_SECRET");
            JSONArray list = new JSONArray();
            for (String[] policy : POLICIES) {
                list.put(new JSONObject().put("type", policy[0]).put("title", policy[1])
                        .put("url", base + "/policy/page?type=" + policy[0]));
            }
            return ok(new JSONObject().put("policy_list", list));
        });
        route("GET", "/policy/page", call -> {
            for (String[] policy : POLICIES) {
                if (policy[0].equals(call.param("type"))) return html("<h1>" + policy[1] + "</h1><p>The " + policy[1] + " of this game.</p>");
            }
            return new StandInServer.Reply(404, "text/plain", new byte[0]);
        });
        route("GET", "/policy/user", call -> {
            String user = AccountRoutes.userKeyOf(call.bearer());
            if (user == null) return fail(-401, "INVALID_ACCESS_TOKEN");
            Map<String, Integer> answers = userPolicies.getOrDefault(user, Collections.emptyMap());
            JSONArray list = new JSONArray();
            int agreeRequire = 1;
            for (String[] policy : POLICIES) {
                int agree = answers.getOrDefault(policy[0], 0);
                if (REQUIRED.contains(policy[0]) && agree != 1) agreeRequire = 0;
                list.put(new JSONObject().put("type", policy[0]).put("agree", agree));
            }
            return ok(new JSONObject().put("agree_require", agreeRequire).put("policy_list", list));
        });
        route("POST", "/policy/user/update", call -> {
            String user = AccountRoutes.userKeyOf(call.bearer());
            if (user == null) return fail(-401, "INVALID_ACCESS_TOKEN");
            JSONArray list = call.json().optJSONArray("policy_list");
            if (list == null) return fail(-400, "INVALID_PARAMETER");
            Map<String, Integer> answers = userPolicies.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
            for (int i = 0; i < list.length(); i++) {
                JSONObject answer = list.getJSONObject(i);
                answers.put(answer.getString("type"), answer.optInt("agree"));
            }
            return ok();
        });
        route("GET", "/notice/list", call -> {
            boolean paged = call.param("row_limit") != null;
            if (paged && call.bearer() == null) return fail(-401, "INVALID_ACCESS_TOKEN");
            JSONObject stored = notices.getOrDefault(String.valueOf(call.param("gcode")), new JSONObject());
            JSONObject answer = new JSONObject();
            int limit = paged ? Integer.parseInt(call.param("row_limit")) : 0;
            int from = paged ? Math.max(Integer.parseInt(call.param("page")) - 1, 0) * limit : 0;
            for (String kind : new String[] {"noticeList", "imageNoticeList", "bannerNoticeList", "webviewNoticeList"}) {
                JSONArray all = stored.optJSONArray(kind) == null ? new JSONArray() : stored.getJSONArray(kind);
                JSONArray page = new JSONArray();
                for (int i = from; i < all.length() && (limit <= 0 || i < from + limit); i++) page.put(all.get(i));
                answer.put(kind, page);
            }
            return ok(answer);
        });
        route("GET", "/crypt/info", call -> {
            if (call.headers.get("client-secret") == null) return fail(-401, "INVALID_CLIENT_SECRET");
            byte[][] key = key(call.param("gcode"));
            GAME_BY_SECRET.put(call.headers.get("client-secret"), String.valueOf(call.param("gcode")));
            return ok(new JSONObject().put("key", Base64.getEncoder().encodeToString(key[0]))
                    .put("iv", Base64.getEncoder().encodeToString(key[1])));
        });
        route("POST", "/coupon/check", call -> {
            if (call.bearer() == null) return fail(-401, "INVALID_ACCESS_TOKEN");
            return redeem(call);
        });
        route("GET", "/coupon/event", call -> html("<p>Coupon for " + escape(call.param("game_character_name")) + "</p>"
                + "<form method=\"post\" action=\"/coupon/event\">"
                + hidden(call, "gcode") + hidden(call, "uid") + hidden(call, "lan") + hidden(call, "game_character_id")
                + hidden(call, "game_character_name")
                + "<input name=\"coupon\"><button type=\"submit\">Register</button></form>" + CLOSE));
        route("POST", "/coupon/event", call -> {
            JSONObject answer = new JSONObject(new String(redeem(call).body, StandardCharsets.UTF_8));
            return html("<p>" + (answer.optInt("status") == 1 ? "The coupon is registered."
                    : "The coupon was refused: " + escape(answer.getJSONObject("error").optString("errorType"))) + "</p>" + CLOSE);
        });
    }

    /** A button that tells the web view to close. */
    static final String CLOSE = "<button onclick=\"JoypleData.joypleResponse('{&quot;joyple&quot;:{&quot;action&quot;:"
            + "&quot;webview_close&quot;}}')\">Close</button>";

    /** The game's AES key and IV, made on first use. */
    private static byte[][] key(String gameCode) {
        return KEYS.computeIfAbsent(String.valueOf(gameCode), k -> {
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            RANDOM.nextBytes(key);
            RANDOM.nextBytes(iv);
            return new byte[][] {key, iv};
        });
    }

    /** Reads the user key out of uid and redeems the coupon once per user. */
    private static StandInServer.Reply redeem(StandInServer.Call call) throws JSONException {
        String userKey = userKey(call.param("gcode"), call.param("uid"));
        if (userKey == null) return fail(-400, "INVALID_UID");
        String coupon = call.param("coupon");
        if (!coupons.contains(call.param("gcode") + ":" + coupon)) return fail(-1101, "INVALID_COUPON");
        synchronized (redeemed) {
            for (JSONObject done : redeemed) {
                if (done.getString("user_key").equals(userKey) && done.getString("coupon").equals(coupon)) {
                    return fail(-1102, "ALREADY_USED_COUPON");
                }
            }
            redeemed.add(new JSONObject().put("user_key", userKey).put("coupon", coupon)
                    .put("game_character_id", call.param("game_character_id"))
                    .put("game_character_name", call.param("game_character_name")));
        }
        return ok();
    }

    /** The user key in uid, encrypted with the game's key; null when it is not. */
    static String userKey(String gameCode, String uid) {
        try {
            byte[][] key = key(gameCode);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key[0], "AES"), new IvParameterSpec(key[1]));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(String.valueOf(uid))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The game whose client secret this is, known once it asked for its key; null before. */
    static String gameOfSecret(String clientSecret) {
        return clientSecret == null ? null : GAME_BY_SECRET.get(clientSecret);
    }

    private static String hidden(StandInServer.Call call, String name) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(call.param(name)) + "\">";
    }
}
