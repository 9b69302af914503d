// Stand-in routes of the billing server (the game's backend): which payment service a market pays
// through, payment keys, receipt verification, restores, subscriptions, and the web payment's
// products and payment page (which never takes a payment: it answers "not paid"). State in memory;
// answers computed from what is sent. A receipt counts only when it is for a payment key this
// server handed to the same user for the same product, names that product, carries a purchase
// token not used by another payment, and (when it has a developer payload) names that key.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.route;

import com.galvano.platform.billing.JoypleIabAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingRoutes {

    /** The payment service named for a game code ("google", "facebook", ...), over its market's. */
    public static final Map<String, String> pgByGame = new ConcurrentHashMap<>();
    /** The web payment's products: product id to price in USD. */
    public static final Map<String, Double> pgItems = new ConcurrentHashMap<>();
    /** Payments by payment key: user_key, product_id, item_type, paid, token, expiry_time. */
    public static final Map<String, JSONObject> payments = new ConcurrentHashMap<>();

    private static final Map<String, String> PG_BY_MARKET = Map.of("1", "google", "21", "mycard", "25", "alipay", "90", "joyple");
    private static final Map<String, String> keyByToken = new ConcurrentHashMap<>();
    private static final AtomicInteger next = new AtomicInteger();

    static final String PAY_PAGE_PATH = "/pg/pay";
    static final int NOTHING_TO_RESTORE = -109;
    static final int RECEIPT_ALREADY_SAVED = -417;
    static final int INVALID_RECEIPT = -418;
    static final int SUBSCRIPTION_ALREADY_SAVED = -419;

    private BillingRoutes() {
    }

    static void register(String base) {
        route("GET", JoypleIabAPI.MARKET_INFO_PATH, call -> {
            String pg = pgByGame.getOrDefault(String.valueOf(call.param("game_code")), PG_BY_MARKET.get(call.param("market")));
            if (pg == null) return fail(-3530, "MARKET_NOT_SUPPORTED");
            return ok(new JSONObject().put("pg", pg).put("pay_url", "joyple".equals(pg) ? base + PAY_PAGE_PATH : null));
        });
        route("GET", JoypleIabAPI.PG_ITEMS_PATH, call -> {
            JSONArray items = new JSONArray();
            for (String id : String.valueOf(call.param("product_ids")).split(",")) {
                Double price = pgItems.get(id);
                if (price == null) continue;
                items.put(new JSONObject().put("productId", id).put("productName", id).put("productPrice", String.valueOf(price))
                        .put("currencyCode", "USD").put("currencySymbol", "$").put("existCurrencyInfo", true)
                        .put("displayPrice", String.format(Locale.US, "$%.2f", price)));
            }
            return ok(new JSONObject().put("items", items));
        });
        // The payment page: the web view posts the purchase as a form and the page answers through
        // the JoypleData bridge. Nothing is ever paid here.
        route("POST", PAY_PAGE_PATH, call -> {
            JSONObject answer = isEmpty(call.param("user_key")) || isEmpty(call.param("product_id"))
                    ? new JSONObject().put("error_code", -400).put("error_type", "INVALID_PARAMETER")
                    : new JSONObject().put("error_code", 1).put("error_type", "NOT_PAID");
            String action = new JSONObject().put("joyple", new JSONObject().put("action", "pg_fail").put("param", answer)).toString();
            return StandInServer.html("<script>JoypleData.joypleResponse('" + action + "');</script>");
        });
        route("POST", JoypleIabAPI.TOKEN_PATH, call -> {
            if (isEmpty(call.param("user_key")) || isEmpty(call.param("product_id"))) return fail(-400, "INVALID_PARAMETER");
            String key = "P" + (1000 + next.incrementAndGet());
            payments.put(key, new JSONObject().put("user_key", call.param("user_key"))
                    .put("product_id", call.param("product_id")).put("item_type", call.param("item_type")).put("paid", false));
            return ok(new JSONObject().put("payment_key", key));
        });
        route("POST", JoypleIabAPI.RECEIPT_PATH, call -> {
            String key = call.param("payment_key");
            int error = save(key, call.param("user_key"), call.param("product_id"), call.param("receipt"), call.param("token"));
            return error == 0 ? ok(new JSONObject().put("payment_key", key)) : fail(error, error == INVALID_RECEIPT ? "INVALID_RECEIPT" : "ALREADY_SAVED");
        });
        route("POST", JoypleIabAPI.SUBSCRIPTION_CHECK_PATH, call -> {
            String key = keyByToken.get(String.valueOf(call.param("token")));
            return key == null ? fail(INVALID_RECEIPT, "INVALID_RECEIPT") : ok(subscription(key));
        });
        // Payments this server completed itself are the web payment's; the stand-in's payment
        // page never takes one, so no completed payment is ever left for the game to restore.
        route("POST", JoypleIabAPI.FAILED_RESTORE_PATH, call -> fail(NOTHING_TO_RESTORE, "NOTHING_TO_RESTORE"));
        route("POST", JoypleIabAPI.HISTORY_RESTORE_PATH, call -> {
            JSONArray purchases = new JSONArray(call.param("purchases"));
            JSONArray restored = new JSONArray();
            for (int i = 0; i < purchases.length(); i++) {
                JSONObject receipt = purchases.getJSONObject(i);
                String key = receipt.optString("developerPayload").split("#")[0];
                String token = receipt.optString("purchaseToken", receipt.optString("token"));
                if (save(key, call.param("user_key"), receipt.optString("productId"), receipt.toString(), token) == 0) {
                    restored.put(key);
                }
            }
            return restored.length() == 0 ? fail(NOTHING_TO_RESTORE, "NOTHING_TO_RESTORE") : ok(new JSONObject().put("payment_key", restored));
        });
        route("POST", JoypleIabAPI.SUBSCRIPTION_RESTORE_PATH, call -> {
            JSONArray keys = new JSONArray();
            for (Map.Entry<String, JSONObject> payment : activeSubscriptions(call.param("user_key")).entrySet()) keys.put(payment.getKey());
            return keys.length() == 0 ? fail(NOTHING_TO_RESTORE, "NOTHING_TO_RESTORE") : ok(new JSONObject().put("payment_key", keys));
        });
        route("GET", JoypleIabAPI.SUBSCRIPTIONS_PATH, call -> {
            JSONArray subscriptions = new JSONArray();
            for (String key : activeSubscriptions(call.param("user_key")).keySet()) subscriptions.put(subscription(key));
            return ok(new JSONObject().put("subscriptions", subscriptions));
        });
    }

    /** Verifies a receipt and marks its payment paid: 0, or the error code. */
    private static synchronized int save(String key, String userKey, String productId, String receiptText, String token) throws JSONException {
        JSONObject payment = key == null ? null : payments.get(key);
        JSONObject receipt;
        try {
            receipt = new JSONObject(String.valueOf(receiptText));
        } catch (JSONException e) {
            return INVALID_RECEIPT;
        }
        String payload = receipt.optString("developerPayload");
        if (payment == null || isEmpty(token) || !payment.getString("user_key").equals(userKey)
                || !payment.getString("product_id").equals(productId)
                || !productId.equals(receipt.optString("productId", receipt.optString("productID")))
                || (!payload.isEmpty() && !payload.split("#")[0].equals(key))) {
            return INVALID_RECEIPT;
        }
        String savedKey = keyByToken.get(token);
        if (savedKey != null || payment.getBoolean("paid")) {
            if (!key.equals(savedKey)) return INVALID_RECEIPT;
            return "subs".equals(payment.optString("item_type")) ? SUBSCRIPTION_ALREADY_SAVED : RECEIPT_ALREADY_SAVED;
        }
        payment.put("paid", true).put("token", token);
        if ("subs".equals(payment.optString("item_type"))) {
            payment.put("expiry_time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        }
        keyByToken.put(token, key);
        return 0;
    }

    private static Map<String, JSONObject> activeSubscriptions(String userKey) {
        Map<String, JSONObject> active = new TreeMap<>();
        for (Map.Entry<String, JSONObject> payment : payments.entrySet()) {
            JSONObject p = payment.getValue();
            if (p.optString("user_key").equals(userKey) && p.optBoolean("paid") && p.optLong("expiry_time") > System.currentTimeMillis()) {
                active.put(payment.getKey(), p);
            }
        }
        return active;
    }

    private static JSONObject subscription(String key) throws JSONException {
        JSONObject payment = payments.get(key);
        return new JSONObject().put("payment_key", key).put("product_id", payment.getString("product_id"))
                .put("expiry_time", payment.optLong("expiry_time"));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
