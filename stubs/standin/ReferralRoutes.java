// Stand-in for the game's content server, referral and recommendation part: invite codes, their
// registration, friends, credit and its exchange for Payco points, and item recommendations with
// their view logs. State in memory; answers computed from what is sent. The user is the userkey
// parameter; an empty one is refused as not signed in.
package standin;

import static standin.StandInServer.escape;
import static standin.StandInServer.fail;
import static standin.StandInServer.html;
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
    /** Users who passed the KR identity check page: only they may link a Payco account. */
    private static final Set<String> certified = new HashSet<>();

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

    /** A request the server refuses, with its error code and type. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String type) {
            super(type);
            this.code = code;
        }
    }

    /** Serves a route for a signed-in user, one request at a time; a refusal is the failure envelope. */
    private static void user(String method, String path, UserRoute route) {
        route(method, path, call -> {
            String user = call.param("userkey");
            if (user == null) user = call.json().optString("userkey");
            if (user.isEmpty()) return fail(-401, "NOT_LOGGED_IN");
            synchronized (ReferralRoutes.class) {
                try {
                    return route.handle(call, user);
                } catch (Refused refused) {
                    return fail(refused.code, refused.getMessage());
                }
            }
        });
    }

    static void register() {
        user("GET", JoypleReferralService.PATH_CODE, (call, user) -> ok(new JSONObject().put("code", code(user))
                .put("invite_url", "http://" + call.headers.get("host") + JoypleReferralService.PAGE_INVITE + "?code=" + code(user))));
        user("POST", JoypleReferralService.PATH_REGISTER_CODE, (call, user) -> {
            String code = String.valueOf(call.param("code"));
            String friend = userOfCode.get(code);
            if (registered.containsKey(user)) throw new Refused(-303, "ALREADY_REGISTERED");
            if (friend == null) throw new Refused(-301, "CODE_NOT_FOUND");
            if (friend.equals(user)) throw new Refused(-302, "OWN_CODE");
            registered.put(user, code);
            list(friends, friend).add(new JSONObject().put("userkey", user));
            credit(user, REGISTER_CREDIT, "register");
            credit(friend, INVITE_CREDIT, "invite");
            return ok(new JSONObject().put("credit", REGISTER_CREDIT));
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
        user("POST", JoypleReferralService.PATH_PAYCO_EXCHANGE, (call, user) ->
                ok(exchange(user, call.param("payco_user_game_cnslt_id"), call.param("exchange_point"))));
        pages();

        user("POST", JoypleRecommendService.PATH_INFO, (call, user) -> {
            JSONArray candidates = call.json().optJSONArray("product_ids");
            if (candidates == null || candidates.length() == 0) return fail(-400, "NO_PRODUCTS");
            List<String> popular = new ArrayList<>();
            JSONArray personal = new JSONArray();
            Set<String> seen = viewedBy.getOrDefault(user, new HashSet<>());
            for (int i = 0; i < candidates.length(); i++) {
                String product = candidates.getString(i);
                popular.add(product);
                if (!seen.contains(product)) personal.put(item(product));
            }
            popular.sort((a, b) -> views.getOrDefault(b, 0) - views.getOrDefault(a, 0));
            JSONArray popularItems = new JSONArray();
            for (String product : popular) popularItems.put(item(product));
            recommended.put(user, new HashSet<>(popular));
            double total = paid.getOrDefault(user, 0d);
            int grade = total <= 0 ? 0 : total < 50 ? 1 : total < 500 ? 2 : 3;
            return ok(new JSONObject().put("items", new JSONObject().put("personal", personal).put("popular", popularItems))
                    .put("purchase_power", new JSONObject().put("grade", grade)));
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

    /** Exchanges credit for as many Payco points on the user's linked account. */
    private static JSONObject exchange(String user, String account, String pointText) throws Exception {
        JSONObject linked = payco.get(user);
        if (linked == null || !linked.getString("payco_user_game_cnslt_id").equals(account)) {
            throw new Refused(-304, "PAYCO_USER_NOT_FOUND");
        }
        int point;
        try {
            point = Integer.parseInt(pointText);
        } catch (NumberFormatException e) {
            throw new Refused(-400, "INVALID_POINT");
        }
        if (point < 1 || point > credit(user)) throw new Refused(-305, "NOT_ENOUGH_CREDIT");
        credit(user, -point, "payco");
        linked.put("point", linked.getInt("point") + point);
        return new JSONObject().put("point", linked.getInt("point")).put("credit", credit(user));
    }

    /**
     * The web pages: each shows what it is about and, where the user acts, a form that posts back to
     * the same path; a refusal is shown on the page. Every page has a close button that tells the web
     * view to close.
     */
    private static void pages() {
        route("GET", JoypleReferralService.PAGE_INVITE, call -> page("Invite a friend",
                "<p>Invite code: <b>" + escape(call.param("code")) + "</b></p><p>Whoever enters it in the game gets "
                        + REGISTER_CREDIT + " credit, and its owner " + INVITE_CREDIT + ".</p>"));
        user("GET", JoypleReferralService.PAGE_REGISTER, (call, user) -> page("Invite code",
                "<p>Code " + escape(call.param("code")) + ": " + (String.valueOf(call.param("code")).equals(registered.get(user))
                        ? "registered, " + REGISTER_CREDIT + " credit given." : "not registered (" + escape(call.param("result")) + ").") + "</p>"));
        user("GET", JoypleReferralService.PAGE_KR_CERTIFICATION, (call, user) -> page("Identity check",
                certified.contains(user) ? "<p>You are certified.</p>" : form(user, "Certify", "")));
        user("POST", JoypleReferralService.PAGE_KR_CERTIFICATION, (call, user) -> {
            certified.add(user);
            return page("Identity check", "<p>You are certified.</p>");
        });
        user("GET", JoypleReferralService.PAGE_PAYCO_AGREE, (call, user) -> page("Payco",
                payco.containsKey(user) ? "<p>Payco account linked.</p>" : form(user, "Agree to link Payco", "")));
        user("POST", JoypleReferralService.PAGE_PAYCO_AGREE, (call, user) -> {
            if (!certified.contains(user)) return page("Payco", "<p>Certify your identity first.</p>");
            String id = "PC" + code(user);
            payco.putIfAbsent(user, new JSONObject().put("payco_user_game_cnslt_id", id)
                    .put("payco_id", user.substring(0, Math.min(4, user.length())) + "****").put("point", 0));
            return page("Payco", "<p>Payco account linked.</p>");
        });
        user("GET", JoypleReferralService.PAGE_PAYCO_AGREE_CANCEL, (call, user) -> page("Payco",
                payco.containsKey(user) ? form(user, "Withdraw consent", "") : "<p>No Payco account linked.</p>"));
        user("POST", JoypleReferralService.PAGE_PAYCO_AGREE_CANCEL, (call, user) -> {
            payco.remove(user);
            return page("Payco", "<p>Consent withdrawn.</p>");
        });
        user("GET", JoypleReferralService.PAGE_PAYCO_EXCHANGE, (call, user) -> page("Payco points", exchangeForm(user)));
        user("POST", JoypleReferralService.PAGE_PAYCO_EXCHANGE, (call, user) -> {
            JSONObject linked = payco.get(user);
            try {
                exchange(user, linked == null ? "" : linked.getString("payco_user_game_cnslt_id"), call.param("exchange_point"));
                return page("Payco points", "<p>Exchanged.</p>" + exchangeForm(user));
            } catch (Refused refused) {
                return page("Payco points", "<p>Refused: " + refused.getMessage() + "</p>" + exchangeForm(user));
            }
        });
    }

    private static String exchangeForm(String user) {
        JSONObject linked = payco.get(user);
        if (linked == null) return "<p>No Payco account linked.</p>";
        return "<p>Account " + escape(linked.optString("payco_id")) + ": " + linked.optInt("point") + " points. Credit: "
                + credit(user) + ".</p>" + form(user, "Exchange", "<input name=exchange_point type=number min=1>");
    }

    private static String form(String user, String button, String fields) {
        return "<form method=post><input type=hidden name=userkey value=\"" + escape(user) + "\">" + fields
                + "<button type=submit>" + escape(button) + "</button></form>";
    }

    private static StandInServer.Reply page(String title, String body) {
        return html("<h1>" + title + "</h1>" + body + CommonScreenRoutes.CLOSE);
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
        list(history, user).add(new JSONObject().put("amount", amount).put("reason", reason));
    }

    private static int credit(String user) {
        int credit = 0;
        for (JSONObject entry : list(history, user)) credit += entry.optInt("amount");
        return credit;
    }

    private static JSONObject item(String product) throws JSONException {
        return new JSONObject().put("product_id", product);
    }
}
