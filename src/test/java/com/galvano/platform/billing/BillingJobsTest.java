/*
 * Runs the billing jobs of Joyple.Billing for the guest that init signs in, and checks what
 * BillingRoutes records as paid and what the installed store still owns or has consumed. Each test
 * puts its own BillingClient.Store subclass or InAppPurchaseLibrary.Daemon into a static field and
 * calls Init, then buys, queries or restores. CatalogStore answers product lookups from a map.
 * PaidStore adds a ledger of owned, historical and consumed purchases that its purchase and
 * consume calls update. The store, the daemon, the game-to-PG map and the session are static and
 * shared, so reset puts fresh defaults back after every test.
 */
package com.galvano.platform.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.pg.google.v1.api.BillingClient;
import com.galvano.platform.billing.pg.google.v1.api.BillingFlowParams;
import com.galvano.platform.billing.pg.google.v1.api.Purchase;
import com.galvano.platform.billing.pg.google.v1.api.PurchasesUpdatedListener;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetails;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetailsParams;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.log.LogLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.BillingRoutes;
import standin.StandInServer;
import support.TestSupport;

/**
 * The jobs of Joyple.Billing for a signed-in guest, against the stand-in billing server. The
 * stores pay only where a test installs its own store here.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    /**
     * The activity that billing calls run against; the Kakao test replaces it with a newly started
     * VPUnityActivity, to act as the next app start.
     */
    private Activity activity;
    /**
     * The signed-in guest's user key, used to build payloads in the same paymentKey#userKey#sku
     * shape the server expects, and to check the web payment form.
     */
    private String userKey;

    /** A Play store with products; its purchase flow is the stand-in's (cancelled, unpaid). */
    static class CatalogStore extends BillingClient.Store {
        /**
         * Maps each sku to its type ("inapp" or "subs"). A sku is returned only when the requested
         * type equals its entry, so an absent sku or one asked for under another type is left out.
         */
        final Map<String, String> catalog = new HashMap<>();

        @Override
        public List<SkuDetails> skuDetails(SkuDetailsParams params) {
            // Example: with the catalog {gem-q: inapp}, a query for [gem-q, unknown-q] of type
            // inapp yields one detail. Its price_amount_micros of 1,200,000,000 is 1200 in
            // millionths, which is why the inventory test expects a price of 1200.0.
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                if (params.getType().equals(catalog.get(sku))) {
                    try {
                        details.add(new SkuDetails(json("productId", sku, "type", params.getType(), "price", "₩1,200",
                                "price_amount_micros", 1200000000L, "price_currency_code", "KRW").toString()));
                    } catch (JSONException e) {
                        // The SkuDetails constructor's checked JSONException becomes an
                        // AssertionError, so a malformed product fails the test at once.
                        throw new AssertionError(e);
                    }
                }
            }
            return details;
        }
    }

    /** A Play store where the player pays: purchases stay owned until consumed. */
    static class PaidStore extends CatalogStore {
        /**
         * owned holds purchases not yet consumed, with their sku type, so an empty owned map means
         * everything was consumed. history only ever grows. consumed logs every token passed to
         * consume, including tokens that matched nothing.
         */
        final Map<Purchase, String> owned = new HashMap<>();
        final List<Purchase> history = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        /** When set, purchases carry this developer payload instead of the one sent. */
        String forgedPayload;

        Purchase own(String sku, String type, String payload) {
            // n is a sum that own raises by two each time and consume never lowers, so each
            // purchase gets a distinct orderId and token. Example: the first purchase of gem-p has
            // n=0, giving "GPA.0gem-p" and "tok-0gem-p"; the next call sees n=2.
            int n = owned.size() + history.size() + consumed.size();
            Purchase purchase = new Purchase(json("orderId", "GPA." + n + sku, "productId", sku,
                    "purchaseToken", "tok-" + n + sku, "developerPayload", payload).toString(), "sig");
            owned.put(purchase, type);
            history.add(purchase);
            return purchase;
        }

        @Override
        public List<Purchase> owned(String skuType) {
            // Filters by type, so a subscription query never sees in-app purchases and the
            // reverse.
            List<Purchase> list = new ArrayList<>();
            owned.forEach((purchase, type) -> {
                if (type.equals(skuType)) list.add(purchase);
            });
            return list;
        }

        @Override
        public List<Purchase> history(String skuType) {
            // Ignores skuType and hands back the live list, so a history query of either type sees
            // every purchase ever made.
            return history;
        }

        @Override
        public void purchase(BillingFlowParams params, PurchasesUpdatedListener listener) {
            // forgedPayload replaces the payload the SDK sent, which lets a test present a receipt
            // that does not match the payment the server issued.
            String payload = forgedPayload != null ? forgedPayload : params.getDeveloperPayload();
            // Reports the purchase synchronously with response code 0, inside the purchase call.
            listener.onPurchasesUpdated(0, List.of(own(params.getSku(), params.getType(), payload)));
        }

        @Override
        public int consume(String purchaseToken) {
            consumed.add(purchaseToken);
            // Returns 0 when an owned purchase whose original JSON contains the token was removed,
            // otherwise 8. The token is logged in consumed either way.
            return owned.keySet().removeIf(p -> p.getOriginalJson().contains(purchaseToken)) ? 0 : 8;
        }
    }

    @Before
    public void init() {
        // Every test begins with a guest signed in, because Init refuses to run without a user, as
        // the first test shows.
        activity = AccountTestSupport.start();
        assertTrue(AccountTestSupport.guestLogin(activity).isSuccess());
        userKey = Profile.getLoginUserKey();
    }

    @After
    public void reset() {
        // Restores every static that a test may have replaced, so that no store, daemon, PG
        // mapping, session or server override carries over into the next test.
        JoypleBillingService.GetInstance().stopService();
        BillingClient.store = new BillingClient.Store();
        InAppPurchaseLibrary.daemon = new InAppPurchaseLibrary.Daemon();
        BillingRoutes.pgByGame.clear();
        JoypleSession.expires();
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
    }

    private void useMarket(Market market) {
        // Game code 77 matches the "77" key that the Facebook test puts in BillingRoutes.pgByGame.
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 77, market);
    }

    private static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            // Arguments alternate between key and value, and each key must be a String because of
            // the cast.
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
            return json;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private PaidStore startWithPaidStore(String sku, String type) {
        PaidStore store = new PaidStore();
        store.catalog.put(sku, type);
        // The store is installed before Init runs, and Init must succeed before the helper hands
        // the store back.
        BillingClient.store = store;
        assertTrue(AccountTestSupport.done(cb -> Joyple.Billing.Init(activity, cb)).isSuccess());
        return store;
    }

    private static boolean paid(String paymentKey) {
        // An unknown payment key makes get return null, so the test fails with a
        // NullPointerException rather than reading false.
        return BillingRoutes.payments.get(paymentKey).optBoolean("paid");
    }

    @Test
    public void initNeedsAUserAndAServiceForTheMarket() {
        // Before any Init, RequestSubscriptions answers -3601. After logout, Init answers -3600.
        assertEquals(-3601, AccountTestSupport.<List<SubscriptionInfo>>await(Joyple.Billing::RequestSubscriptions).getErrorCode());
        assertTrue(AccountTestSupport.done(cb -> Joyple.Auth.Logout(activity, cb)).isSuccess());
        assertEquals(-3600, AccountTestSupport.done(cb -> Joyple.Billing.Init(activity, cb)).getErrorCode());

        AccountTestSupport.guestLogin(activity);
        useMarket(Market.MYCARD);
        JoypleResult<Void> noService = AccountTestSupport.await(cb -> Joyple.Billing.Init(activity, cb));
        // With Market.MYCARD, Init completes with error code 3.
        assertEquals(3, noService.getErrorCode());

        useMarket(Market.GOOGLE);
        // With Market.GOOGLE, Init succeeds both with and without a client id and key.
        assertTrue(AccountTestSupport.done(cb -> Joyple.Billing.Init(activity, "client-id", "client-key", cb)).isSuccess());
        assertTrue(AccountTestSupport.done(cb -> Joyple.Billing.Init(activity, cb)).isSuccess());
    }

    @Test
    public void queryInventoryLeavesTheCallersListAndServesRepeatsFromTheCache() {
        startWithPaidStore("gem-q", "inapp");
        // An immutable List.of is passed, so QueryInventory must leave the caller's list unchanged
        // or it would throw.
        List<String> ids = List.of("gem-q", "unknown-q");
        JoypleResult<List<AItemInfo>> items = AccountTestSupport.await(cb -> Joyple.Billing.QueryInventory(false, ids, cb));
        assertEquals(1, items.getContent().size());
        assertEquals(1200.0, items.getContent().get(0).getPrice(), 0);
        assertEquals("₩", items.getContent().get(0).getCurrencySymbol());

        ((CatalogStore) BillingClient.store).catalog.clear();
        // The catalog is now empty, yet gem-q still comes back, so this second answer must come
        // from a cache and not from the store.
        assertEquals("gem-q", AccountTestSupport.<List<AItemInfo>>await(cb -> Joyple.Billing.QueryInventory(false, List.of("gem-q"), cb))
                .getContent().get(0).getProductId());
    }

    @Test
    public void unpaidPurchaseIsNeverGranted() {
        // CatalogStore inherits the base purchase flow, which cancels without payment.
        CatalogStore store = new CatalogStore();
        store.catalog.put("gem-u", "inapp");
        BillingClient.store = store;
        assertTrue(AccountTestSupport.done(cb -> Joyple.Billing.Init(activity, cb)).isSuccess());
        int receipts = receiptsSent();

        JoypleResult<String> bought = AccountTestSupport.await(cb -> Joyple.Billing.BuyItem(activity, false, "gem-u", 0, "", "game-user", cb));
        // An unpaid purchase ends with error code 1, and the receipt count stays unchanged, so
        // nothing reached the server.
        assertEquals(1, bought.getErrorCode());
        assertEquals(receipts, receiptsSent());

        JoypleResult<String> unknown = AccountTestSupport.await(cb -> Joyple.Billing.BuyItem(activity, false, "not-sold", 0, "", "game-user", cb));
        // A sku missing from the catalog is refused with -3501.
        assertEquals(-3501, unknown.getErrorCode());
    }

    private static int receiptsSent() {
        // The shared call list is locked while it is streamed, so the count reads a consistent
        // list.
        synchronized (StandInServer.calls) {
            return (int) StandInServer.calls.stream().filter(c -> c.path.equals(JoypleIabAPI.RECEIPT_PATH)).count();
        }
    }

    @Test
    public void paidPurchaseIsGrantedOnceAfterTheServerVerifiedIt() {
        PaidStore store = startWithPaidStore("gem-p", "inapp");
        JoypleResult<String> bought = AccountTestSupport.await(cb -> Joyple.Billing.BuyItem(activity, false, "gem-p", 0, "", "game-user", cb));
        String paymentKey = bought.getContent();
        // After BuyItem, the server has recorded the payment as paid, and the store has nothing
        // left owned because the purchase was consumed.
        assertTrue(paid(paymentKey));
        assertTrue(store.owned.isEmpty());

        // The consume was lost: the store still holds the purchase. Restore sends it again; the
        // server knows it, so it is consumed and not granted a second time.
        store.owned.put(store.history.get(0), "inapp");
        JoypleResult<RestoreItemInfo> restored = AccountTestSupport.await(cb -> Joyple.Billing.RestoreItems(activity, cb));
        // The server already knows this receipt, so no payment key is handed back; the consume may
        // finish after the callback, hence the wait on owned.
        assertTrue(restored.getContent().getPaymentKeys().isEmpty());
        TestSupport.await(store.owned::isEmpty);
    }

    @Test
    public void kakaoPlayerIdStaysInThePayloadAfterAnAutoLoginOnTheNextStart() throws JSONException {
        assertTrue(AccountTestSupport.done(cb -> Joyple.Auth.LoginWithKakao(activity, "kakao-player-8", "kakao-token", cb)).isSuccess());
        String access = Joyple.Auth.GetAccessToken();
        String refresh = Joyple.Auth.GetRefreshToken();
        // The next start: the session is gone, the tokens stay on the device.
        JoypleSession.expires();
        // Only the stored tokens survive into the new activity, so the Login below has to sign in
        // from them.
        JoypleSharedPreferenceManager.setTokens(activity, access, refresh);
        activity = TestSupport.init(VPUnityActivity.class, LogLevel.RELEASE);
        assertTrue(AccountTestSupport.done(cb -> Joyple.Auth.Login(activity, cb)).isSuccess());

        PaidStore store = startWithPaidStore("gem-k", "inapp");
        assertTrue(AccountTestSupport.<String>await(cb -> Joyple.Billing.BuyItem(activity, false, "gem-k", 0, "", "game-user", cb)).isSuccess());
        String payload = new JSONObject(store.history.get(0).getOriginalJson()).getString("developerPayload");
        // The payload sent to the store ends with sku, login type and the Kakao player id, each
        // separated by "#". This shows the id survives the token-based login.
        assertTrue(payload, payload.endsWith("#gem-k#" + AuthType.KAKAO.getLoginType() + "#kakao-player-8"));
    }

    @Test
    public void refusedReceiptIsNotGrantedNorConsumed() {
        PaidStore store = startWithPaidStore("gem-r", "inapp");
        // The payload names payment key P1 rather than the one the server issued for this
        // purchase, so the receipt cannot match.
        store.forgedPayload = "P1#" + userKey + "#gem-r";
        JoypleResult<String> bought = AccountTestSupport.await(cb -> Joyple.Billing.BuyItem(activity, false, "gem-r", 0, "", "game-user", cb));
        // The server refuses the receipt with -418. The purchase stays owned and is never
        // consumed, so it is not lost.
        assertEquals(-418, bought.getErrorCode());
        assertEquals(1, store.owned.size());
        assertTrue(store.consumed.isEmpty());
    }

    @Test
    public void restoresWithNothingAnswerEmpty() {
        startWithPaidStore("gem-n", "inapp");
        // With nothing owned, each of the three restore calls answers an empty result and not an
        // error.
        RestoreItemInfo items = AccountTestSupport.<RestoreItemInfo>await(cb -> Joyple.Billing.RestoreItems(activity, cb)).getContent();
        assertTrue(items.getPaymentKeys().isEmpty());
        assertTrue(items.getExternalPurchases().isEmpty());
        assertTrue(AccountTestSupport.<RestoreItemInfo>await(cb -> Joyple.Billing.RestoreItemsWithHistory(activity, cb)).getContent().getPaymentKeys().isEmpty());
        assertTrue(AccountTestSupport.<RestoreItemInfo>await(Joyple.Billing::RestoreSubscriptionItems).getContent().getPaymentKeys().isEmpty());
    }

    @Test
    public void historyRestoreHandsBackAPaymentWhoseReceiptNeverReachedTheServer() {
        PaidStore store = startWithPaidStore("gem-h", "inapp");
        ARequestItem item = ARequestItem.createInAppItem(userKey, false, "gem-h", 0, "", "game-user");
        // Asks the server for a payment key directly, without the store's purchase flow, so no
        // receipt for this payment is ever sent.
        String paymentKey = AccountTestSupport.<JSONObject>await(cb -> JoypleIabAPI.requestPaymentIabToken(item, cb)).getContent().optString("payment_key");
        // The store then owns a purchase whose payload carries that key, as if the purchase
        // happened but its receipt never arrived.
        store.own("gem-h", "inapp", paymentKey + "#" + userKey + "#gem-h");

        JoypleResult<RestoreItemInfo> restored = AccountTestSupport.await(cb -> Joyple.Billing.RestoreItemsWithHistory(activity, cb));
        // RestoreItemsWithHistory sends the pending receipt, hands back exactly that key, marks it
        // paid and consumes the purchase.
        assertEquals(List.of(paymentKey), restored.getContent().getPaymentKeys());
        assertTrue(paid(paymentKey));
        TestSupport.await(store.owned::isEmpty);
    }

    @Test
    public void purchaseMadeOutsideTheGameIsTakenWithAServerPaymentKey() {
        PaidStore store = startWithPaidStore("gem-x", "inapp");
        AtomicReference<JoypleStatusManager.Status> status = new AtomicReference<>();
        JoypleStatusManager.GetInstance().addStatusCallback(status::set);
        // An empty payload carries no payment key, so the SDK cannot tie this purchase to any
        // payment it started.
        store.own("gem-x", "inapp", "");
        // The PURCHASES_UPDATED broadcast is what makes the SDK notice the purchase and raise
        // BILLING_EXTERNAL_PURCHASE.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        TestSupport.idle();
        assertEquals(JoypleStatusManager.Status.BILLING_EXTERNAL_PURCHASE, status.get());

        RestoreItemInfo restored = AccountTestSupport.<RestoreItemInfo>await(cb -> Joyple.Billing.RestoreItems(activity, cb)).getContent();
        assertEquals("gem-x", restored.getExternalPurchases().get(0).getProductId());
        // Taking the external purchase gets a new payment key from the server, which is marked
        // paid, and the purchase is consumed.
        JoypleResult<String> taken = AccountTestSupport.await(cb -> Joyple.Billing.BuyItemWithExternalPurchase(activity, "gem-x", "game-user", cb));
        assertTrue(paid(taken.getContent()));
        TestSupport.await(store.owned::isEmpty);
        // Once the purchase is consumed, a second take finds nothing owned and fails with -3523.
        assertEquals(-3523, AccountTestSupport.<String>await(cb -> Joyple.Billing.BuyItemWithExternalPurchase(activity, "gem-x", "game-user", cb)).getErrorCode());
    }

    @Test
    public void subscriptionIsListedAndRestoredButNeverConsumed() {
        PaidStore store = startWithPaidStore("vip", "subs");
        // The first argument, true, requests a subscription.
        String paymentKey = AccountTestSupport.<String>await(cb -> Joyple.Billing.BuyItem(activity, true, "vip", 0, "", "game-user", cb)).getContent();
        assertTrue(paid(paymentKey));
        // A subscription is paid but never consumed.
        assertTrue(store.consumed.isEmpty());

        List<SubscriptionInfo> subscriptions = AccountTestSupport.<List<SubscriptionInfo>>await(Joyple.Billing::RequestSubscriptions).getContent();
        assertEquals("vip", subscriptions.get(0).getProductId());
        assertEquals(List.of(paymentKey), AccountTestSupport.<RestoreItemInfo>await(Joyple.Billing::RestoreSubscriptionItems).getContent().getPaymentKeys());
        AccountTestSupport.<RestoreItemInfo>await(cb -> Joyple.Billing.RestoreItems(activity, cb));
        // RestoreItems also leaves the subscription unconsumed, as it stays owned under type subs.
        assertTrue(store.consumed.isEmpty());
    }

    @Test
    public void facebookPaysWhenTheServerNamesItAndHasNoHistory() {
        // The server names facebook as the PG for game 77, so Init takes the InAppPurchaseLibrary
        // path instead of the Play store.
        BillingRoutes.pgByGame.put("77", "facebook");
        InAppPurchaseLibrary.daemon = new InAppPurchaseLibrary.Daemon() {
            @Override
            public GraphResponse answer(String method, JSONObject parameters) {
                if (method.equals("getCatalog")) {
                    // The catalog lists one product. The purchase echoes back the productID and
                    // developerPayload it was sent, plus fixed payment and token values. Consume
                    // answers an empty object, and any other method falls through to the default
                    // daemon.
                    return new GraphResponse(null, new JSONArray().put(json("productID", "coin-f", "price", "$0.99", "priceAmount", 0.99)), null);
                }
                if (method.equals("purchase")) {
                    return new GraphResponse(json("productID", parameters.optString("productID"), "paymentID", "fb-1",
                            "purchaseToken", "fb-tok", "developerPayload", parameters.optString("developerPayload")), null, null);
                }
                if (method.equals("consumePurchase")) {
                    return new GraphResponse(new JSONObject(), null, null);
                }
                return super.answer(method, parameters);
            }
        };
        assertTrue(AccountTestSupport.done(cb -> Joyple.Billing.Init(activity, cb)).isSuccess());
        // This path has no purchase history, so a history restore answers empty.
        assertTrue(AccountTestSupport.<RestoreItemInfo>await(cb -> Joyple.Billing.RestoreItemsWithHistory(activity, cb)).getContent().getPaymentKeys().isEmpty());
        String paymentKey = AccountTestSupport.<String>await(cb -> Joyple.Billing.BuyItem(activity, false, "coin-f", 0, "", "game-user", cb)).getContent();
        assertTrue(paid(paymentKey));
        // The recorded payment carries a non-empty token from the purchase.
        assertFalse(BillingRoutes.payments.get(paymentKey).optString("token").isEmpty());
    }

    /** Starts a web payment and opens its page as Android would. */
    private TestSupport.WebPage buyOnThePaymentPage(AtomicReference<JoypleResult<String>> bought) {
        // BuyItem is not awaited: its callback fires only after the page answers, so the result is
        // parked in bought.
        Joyple.Billing.BuyItem(activity, false, "gem-w", 0, "", "game-user", bought::set);
        return new TestSupport.WebPage(activity);
    }

    /** The page's answer through its JoypleData bridge, then the web view's result to the proxy. */
    private static void pageAnswers(TestSupport.WebPage page, String action) throws Exception {
        page.answers(action);
        // The page's answer has to come first, because it sets the result that receiveResult then
        // reads from the web activity and hands to the proxy.
        shadowOf(page.proxy).receiveResult(page.intent, shadowOf(page.activity).getResultCode(), shadowOf(page.activity).getResultIntent());
    }

    @Test
    public void webPaymentGrantsOnlyWhatItsPageAnswersPaid() throws Exception {
        useMarket(Market.PG_JOYPLE);
        BillingRoutes.pgItems.put("gem-w", 0.99);
        assertTrue(AccountTestSupport.done(cb -> Joyple.Billing.Init(activity, cb)).isSuccess());
        // The display price comes from the 0.99 entered in pgItems.
        assertEquals("$0.99", AccountTestSupport.<List<AItemInfo>>await(cb -> Joyple.Billing.QueryInventory(false, List.of("gem-w"), cb)).getContent().get(0).getDisplayPrice());

        AtomicReference<JoypleResult<String>> bought = new AtomicReference<>();
        TestSupport.WebPage web = buyOnThePaymentPage(bought);
        // The form's bundle travels under the extra named "parmas", spelled as it stands.
        Bundle form = web.intent.getBundleExtra("parmas");
        assertEquals(userKey, form.getString("user_key"));
        assertEquals("0.99", form.getString("price"));
        // The stand-in's payment page, as the web view's POST gets it: it answers not paid.
        Request post = new Request.Builder().url(web.intent.getStringExtra("joyple_webview_url"))
                .post(new FormBody.Builder().add("user_key", userKey).add("product_id", "gem-w").build()).build();
        String page;
        try (Response answer = new OkHttpClient().newCall(post).execute()) {
            page = answer.body().string();
        }
        // The action is the text between the first "('" and the next "')" in the page. Example:
        // "x('A')y" gives A. Here it answers not paid, so the purchase fails with error code 1.
        pageAnswers(web, page.substring(page.indexOf("('") + 2, page.indexOf("')")));
        assertEquals(1, bought.get().getErrorCode());

        // Clears the first result, so the next assertion can only see the second purchase's
        // answer.
        bought.set(null);
        web = buyOnThePaymentPage(bought);
        pageAnswers(web, "{\"joyple\":{\"action\":\"pg_complete\",\"param\":{\"payment_key\":\"PW-1\"}}}");
        // The pg_complete answer's payment_key is handed back unchanged as the purchase result.
        assertEquals("PW-1", bought.get().getContent());
    }
}
