/*
 * Sends requests to the billing server and hands each server answer back to the caller's callback.
 * Each public method starts from request(), which fixes the URL, method, authorization type and
 * the shared game and market parameters. It then adds its own parameters and passes the builder to
 * send(), which builds it and runs the call through JoypleHttpCall with a ServerResponseHandler.
 * The class keeps no state. Only the token request changes a caller's object: on success it writes
 * the payment key into the item before the callback runs.
 */
package com.galvano.platform.billing;

import android.text.TextUtils;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The billing server's API. Every request carries the game code and market; answers reach the
 * callback on the main thread (a null callback is allowed).
 */
public final class JoypleIabAPI {
    /**
     * Tag handed to every ServerResponseHandler that send() creates, so all billing responses are
     * tagged with this class.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleIabAPI.class);

    /**
     * Each path is appended to the billing server URL in request(), so each one must start with a
     * slash.
     */
    public static final String MARKET_INFO_PATH = "/payment/market-info";
    public static final String TOKEN_PATH = "/payment/token";
    public static final String RECEIPT_PATH = "/payment/receipt";
    public static final String SUBSCRIPTION_CHECK_PATH = "/payment/subscription/check";
    public static final String FAILED_RESTORE_PATH = "/payment/restore/failed";
    public static final String HISTORY_RESTORE_PATH = "/payment/restore/history";
    public static final String SUBSCRIPTION_RESTORE_PATH = "/payment/restore/subscriptions";
    public static final String SUBSCRIPTIONS_PATH = "/payment/subscriptions";
    public static final String PG_ITEMS_PATH = "/payment/pg/items";

    /**
     * Private constructor, because the class offers only static calls.
     */
    private JoypleIabAPI() {
    }

    /** Which payment service the game's market pays through, and its settings ("pg", ...). */
    public static void requestPaymentMarketInfo(IJoypleResultCallback<JSONObject> callback) {
        send(request(HttpMethod.GET, MARKET_INFO_PATH), callback);
    }

    /** The payment key for one purchase, asked before the store's purchase flow; kept in the item. */
    public static void requestPaymentIabToken(final ARequestItem item, final IJoypleResultCallback<JSONObject> callback) {
        // The extra JSON is built before the request, and a null result is sent as an empty string
        // rather than being left out.
        JSONObject extra = item.toExtraJSON();
        JoypleHttpRequest.Builder request = request(HttpMethod.POST, TOKEN_PATH)
                .addParameter("user_key", item.getLoginUserKey())
                .addParameter("product_id", item.getProductId())
                .addParameter("item_type", item.getItemType())
                .addParameter("product_name", item.getProductName())
                .addParameter("price", item.getPrice())
                .addParameter("money_type", item.getMoneyType().name())
                .addParameter("quantity", item.getQuantity())
                .addParameter("server_info", item.getUserKey())
                .addParameter("developer_payload", item.getDeveloperPayload())
                .addParameter("extra", extra == null ? "" : extra.toString());
        // The payment key is written into the item before the callback runs, so a successful
        // callback already sees the item carrying its key; when the field is absent, optString
        // gives an empty string.
        send(request, result -> {
            if (result.isSuccess()) {
                item.setPaymentKey(result.getContent().optString("payment_key"));
            }
            callback.onResult(result);
        });
    }

    /** Hands the store's receipt to the server, which verifies it before the payment counts. */
    public static void requestSaveReceipt(APurchase purchase, IJoypleResultCallback<JSONObject> callback) {
        // If ObjectUtils.isEmpty finds no user key on the purchase, the logged-in user's key from
        // Profile is sent instead.
        String userKey = ObjectUtils.isEmpty(purchase.getUserKey()) ? Profile.getLoginUserKey() : purchase.getUserKey();
        send(request(HttpMethod.POST, RECEIPT_PATH)
                .addParameter("payment_key", purchase.getPaymentKey())
                .addParameter("user_key", userKey)
                .addParameter("product_id", purchase.getProductId())
                .addParameter("item_type", purchase.getItemType())
                .addParameter("order_id", purchase.getOrderId())
                .addParameter("token", purchase.getToken())
                .addParameter("receipt", purchase.getReceipt())
                .addParameter("signature", purchase.getSignature()), callback);
    }

    /**
     * Asks the server to check a subscription, identified only by the store token.
     */
    public static void requestPaySubscriptionCheck(String token, IJoypleResultCallback<JSONObject> callback) {
        send(request(HttpMethod.POST, SUBSCRIPTION_CHECK_PATH).addParameter("token", token), callback);
    }

    /** Payments the server completed that the game has not had yet; -109 when there are none. */
    public static void requestPaymentFailRestore(String userKey, IJoypleResultCallback<JSONObject> callback) {
        send(request(HttpMethod.POST, FAILED_RESTORE_PATH).addParameter("user_key", userKey), callback);
    }

    /** purchases: a JSON array of the store's purchase receipts; -109 when none is to be restored. */
    public static void requestPurchaseHistoryRestore(String userKey, String purchases, IJoypleResultCallback<JSONObject> callback) {
        send(request(HttpMethod.POST, HISTORY_RESTORE_PATH)
                .addParameter("user_key", userKey)
                .addParameter("purchases", purchases), callback);
    }

    /**
     * Asks the server to restore the user's subscription items, identified only by the user key.
     */
    public static void requestSubscriptionItemsRestore(String userKey, IJoypleResultCallback<JSONObject> callback) {
        send(request(HttpMethod.POST, SUBSCRIPTION_RESTORE_PATH).addParameter("user_key", userKey), callback);
    }

    /** The player's subscriptions, as "subscriptions": [{product_id, payment_key, expiry_time}]. */
    public static void requestSubscriptions(String userKey, IJoypleResultCallback<JSONObject> callback) {
        // Read-only lookup, so it uses GET, unlike the POST calls that change payment state.
        send(request(HttpMethod.GET, SUBSCRIPTIONS_PATH).addParameter("user_key", userKey), callback);
    }

    /** The web payment's products, as "items": [{productId, productName, productPrice, ...}]. */
    public static void requestPGItemInfo(List<String> productIds, IJoypleResultCallback<JSONObject> callback) {
        // Product ids are joined with commas, so ["gem_10", "gem_50"] is sent as "gem_10,gem_50",
        // and an empty list is sent as an empty string.
        send(request(HttpMethod.GET, PG_ITEMS_PATH).addParameter("product_ids", TextUtils.join(",", productIds)), callback);
    }

    /**
     * Every request is built here, so game_code, market and the AUTHORIZATION request type appear
     * on all of them; the billing server URL is read from JoypleServer at call time, not cached.
     */
    private static JoypleHttpRequest.Builder request(HttpMethod method, String path) {
        return new JoypleHttpRequest.Builder(JoypleServer.getInstance().getBillServerUrl() + path)
                .method(method)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("game_code", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));
    }

    /**
     * Building happens only here, after each caller has finished adding its parameters.
     */
    private static void send(JoypleHttpRequest.Builder request, IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpCall.call(request.build(), new ServerResponseHandler(TAG, callback));
    }
}
