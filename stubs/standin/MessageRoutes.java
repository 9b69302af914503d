// Stand-in routes of the push server (the game's backend): push tokens, push on/off status,
// ad-push consent and messages sent to users. State in memory; answers computed from what is sent.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.route;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageRoutes {

    /** Push tokens by "gameCode:userKey". */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Push status by "gameCode:userKey": 1 on, 2 off; a user never set is on. */
    public static final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /** Ad-push consent ("on"/"off") by the access token that sent it. */
    public static final Map<String, String> adConsents = new ConcurrentHashMap<>();
    /** Pushes sent: each the token it went to, the body and the link path. */
    public static final List<JSONObject> sent = Collections.synchronizedList(new ArrayList<JSONObject>());

    private MessageRoutes() {
    }

    private static String user(StandInServer.Call call) {
        String userKey = call.param("userkey");
        return userKey == null || userKey.isEmpty() ? null : call.param("game_code") + ":" + userKey;
    }

    static void register() {
        route("POST", "/push/token", call -> {
            String token = call.param("token");
            if (user(call) == null || token == null || token.isEmpty()) return fail(-100, "INVALID_PARAMETER");
            tokens.put(user(call), token);
            return ok();
        });
        route("POST", "/push/status/update", call -> {
            String status = call.param("status");
            if (user(call) == null || !("1".equals(status) || "2".equals(status))) return fail(-100, "INVALID_PARAMETER");
            statuses.put(user(call), Integer.valueOf(status));
            return ok();
        });
        route("GET", "/push/status", call -> user(call) == null ? fail(-100, "INVALID_PARAMETER")
                : ok(new JSONObject().put("push_status", statuses.getOrDefault(user(call), 1))));
        route("POST", "/push/ad-consent", call -> {
            String token = call.bearer();
            String status = call.param("status");
            if (token == null) return fail(-401, "UNAUTHORIZED");
            if (!"on".equals(status) && !"off".equals(status)) return fail(-100, "INVALID_PARAMETER");
            adConsents.put(token, status);
            return ok(new JSONObject().put("changed_time", System.currentTimeMillis() / 1000));
        });
        route("POST", "/push/send", call -> {
            int count = 0;
            for (String userKey : String.valueOf(call.param("userkey_list")).split(",")) {
                String user = call.param("game_code") + ":" + userKey.trim();
                if (tokens.containsKey(user) && statuses.getOrDefault(user, 1) != 2) {
                    sent.add(new JSONObject().put("token", tokens.get(user)).put("body", call.param("body"))
                            .put("link_path", call.param("link_path")));
                    count++;
                }
            }
            return count == 0 ? fail(-200, "NO_PUSH_RECEIVER") : ok(new JSONObject().put("count", count));
        });
    }
}
