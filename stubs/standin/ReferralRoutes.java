// Stand-in for the game's content server, referral and recommendation part: invite codes, their
// registration, friends, credit and its exchange for Payco points, and item recommendations with
// their view logs. State in memory; answers computed from what is sent. The user is the userkey
// parameter; an empty one is refused as not signed in.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.route;

import com.galvano.platform.recommend.JoypleRecommendService;
import com.galvano.platform.referral.JoypleReferralService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ReferralRoutes {
    /** Credit given to a user who registers a friend's code, and to the friend. */
    public static final int REGISTER_CREDIT = 50;
    public static final int INVITE_CREDIT = 100;
    /** What each user has paid in the game, by user key: the purchase power comes from it. */
    public static final Map<String, Double> paid = new ConcurrentHashMap<>();

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codeOfUser = new HashMap<>();
    private static final Map<String, String> userOfCode = new HashMap<>();
    private static final Map<String, String> registered = new HashMap<>();
    private static final Map<String, List<JSONObject>> friends = new HashMap<>();
    private static final Map<String, List<JSONObject>> history = new HashMap<>();
    /** The user's linked Payco account: {payco_user_game_cnslt_id, payco_id, point}. */
    private static final Map<String, JSONObject> payco = new HashMap<>();
    private static final Map<String, Integer> views = new HashMap<>();
    private static final Map<String, Set<String>> viewedBy = new HashMap<>();
    private static final Map<String, Set<String>> recommended = new HashMap<>();

    private ReferralRoutes() {
    }

    interface UserRoute {
        StandInServer.Reply handle(StandInServer.Call call, String user) throws Exception;
    }

    /** Serves a route for a signed-in user, one request at a time. */
    private static void user(String method, String path, UserRoute route) {
        route(method, path, call -> {
            String user = call.param("userkey");
            if (user == null) user = call.json().optString("userkey");
            if (user.isEmpty()) return fail(-401, "NOT_LOGGED_IN");
            synchronized (ReferralRoutes.class) {
                return route.handle(call, user);
            }
        });
    }

    static void register() {
        user("GET", JoypleReferralService.PATH_CODE, (call, user) -> ok(new JSONObject().put("code", code(user))
                .put("invite_url", "http://" + call.headers.get("host") + "/referral/page/invite?code=" + code(user))));
        user("POST", JoypleReferralService.PATH_REGISTER_CODE, (call, user) -> {
            String code = String.valueOf(call.param("code"));
            String friend = userOfCode.get(code);
            if (registered.containsKey(user)) return fail(-303, "ALREADY_REGISTERED");
            if (friend == null) return fail(-301, "CODE_NOT_FOUND");
            if (friend.equals(user)) return fail(-302, "OWN_CODE");
            registered.put(user, code);
            long now = System.currentTimeMillis();
            list(friends, friend).add(new JSONObject().put("userkey", user).put("register_date", now));
            credit(user, REGISTER_CREDIT, "register");
            credit(friend, INVITE_CREDIT, "invite");
            return ok(new JSONObject().put("code", code).put("credit", REGISTER_CREDIT));
        });
        user("GET", JoypleReferralService.PATH_USER_INFO, (call, user) -> ok(new JSONObject().put("code", code(user))
                .put("registered_code", registered.getOrDefault(user, ""))
                .put("friend_count", list(friends, user).size())));
        user("GET", JoypleReferralService.PATH_FRIENDS, (call, user) ->
                ok(new JSONObject().put("friends", new JSONArray(list(friends, user)))));
        user("GET", JoypleReferralService.PATH_CREDIT_HISTORY, (call, user) -> {
            int page = Integer.parseInt(call.param("page"));
            int count = Integer.parseInt(call.param("count"));
            if (page < 1 || count < 1) return fail(-400, "INVALID_PAGE");
            List<JSONObject> all = list(history, user);
            JSONArray entries = new JSONArray();
            for (int i = all.size() - 1 - (page - 1) * count, n = 0; i >= 0 && n < count; i--, n++) {
                entries.put(all.get(i));
            }
            return ok(new JSONObject().put("total_count", all.size()).put("history", entries));
        });
        user("GET", JoypleReferralService.PATH_CREDIT, (call, user) -> ok(new JSONObject().put("credit", credit(user))));
        user("GET", JoypleReferralService.PATH_PAYCO_USER, (call, user) -> ok(new JSONObject()
                .put("payco_users", payco.containsKey(user) ? new JSONArray().put(payco.get(user)) : new JSONArray())));
        user("POST", JoypleReferralService.PATH_PAYCO_EXCHANGE, (call, user) -> {
            JSONObject account = payco.get(user);
            int point = Integer.parseInt(call.param("exchange_point"));
            if (account == null || !account.getString("payco_user_game_cnslt_id").equals(call.param("payco_user_game_cnslt_id"))) {
                return fail(-304, "PAYCO_USER_NOT_FOUND");
            }
            if (point < 1 || point > credit(user)) return fail(-305, "NOT_ENOUGH_CREDIT");
            credit(user, -point, "payco");
            account.put("point", account.getInt("point") + point);
            return ok(new JSONObject().put("payco_user_game_cnslt_id", account.get("payco_user_game_cnslt_id"))
                    .put("exchange_point", point).put("point", account.getInt("point")).put("credit", credit(user)));
        });

        user("POST", JoypleRecommendService.PATH_INFO, (call, user) -> {
            JSONArray candidates = call.json().optJSONArray("product_ids");
            if (candidates == null || candidates.length() == 0) return fail(-400, "NO_PRODUCTS");
            List<String> popular = new ArrayList<>();
            JSONArray personal = new JSONArray();
            Set<String> seen = viewedBy.getOrDefault(user, new HashSet<>());
            for (int i = 0; i < candidates.length(); i++) {
                String product = candidates.getString(i);
                popular.add(product);
                if (!seen.contains(product)) personal.put(item(product, personal.length() + 1));
            }
            popular.sort((a, b) -> views.getOrDefault(b, 0) - views.getOrDefault(a, 0));
            JSONArray popularItems = new JSONArray();
            for (String product : popular) popularItems.put(item(product, popularItems.length() + 1));
            recommended.put(user, new HashSet<>(popular));
            double total = paid.getOrDefault(user, 0d);
            int grade = total <= 0 ? 0 : total < 50 ? 1 : total < 500 ? 2 : 3;
            return ok(new JSONObject().put("items", new JSONObject().put("personal", personal).put("popular", popularItems))
                    .put("purchase_power", new JSONObject().put("grade", grade).put("total_amount", total)));
        });
        user("POST", JoypleRecommendService.PATH_VIEW_LOG, (call, user) -> {
            JSONArray items = call.json().optJSONArray("items");
            if (items == null || items.length() == 0) return fail(-400, "NO_ITEMS");
            Set<String> shown = recommended.getOrDefault(user, new HashSet<>());
            for (int i = 0; i < items.length(); i++) {
                if (!shown.contains(items.getJSONObject(i).optString("product_id"))) return fail(-404, "ITEM_NOT_RECOMMENDED");
            }
            for (int i = 0; i < items.length(); i++) {
                String product = items.getJSONObject(i).getString("product_id");
                views.merge(product, 1, Integer::sum);
                viewedBy.computeIfAbsent(user, k -> new HashSet<>()).add(product);
            }
            return ok();
        });
    }

    /** The user's own code, made on first use. */
    private static String code(String user) {
        String code = codeOfUser.get(user);
        while (code == null) {
            StringBuilder made = new StringBuilder();
            for (int i = 0; i < 8; i++) made.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
            if (userOfCode.putIfAbsent(made.toString(), user) == null) code = made.toString();
        }
        codeOfUser.put(user, code);
        return code;
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> lists, String user) {
        return lists.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private static void credit(String user, int amount, String reason) throws JSONException {
        list(history, user).add(new JSONObject().put("amount", amount).put("reason", reason)
                .put("date", System.currentTimeMillis()));
    }

    private static int credit(String user) {
        int credit = 0;
        for (JSONObject entry : list(history, user)) credit += entry.optInt("amount");
        return credit;
    }

    private static JSONObject item(String product, int rank) throws JSONException {
        return new JSONObject().put("product_id", product).put("rank", rank);
    }
}
