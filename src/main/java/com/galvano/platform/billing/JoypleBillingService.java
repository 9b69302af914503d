/*
 * Wraps a store billing service for one logged-in user: it starts the service, looks up products,
 * runs purchases, restores unfinished or past purchases and lists subscriptions. init must succeed
 * first, because it stores the static mBillingService that every other call either checks through
 * BillingUtils.CheckDefaultBilling or skips when null. Purchases and restores go through the store
 * service and then the server API in JoypleIabAPI. Each purchase that the server accepts is then
 * either consumed, for one-time items, or recorded as local pay info, for subscriptions. All
 * results come back through IJoypleResultCallback, usually from nested asynchronous steps. Product
 * details are cached in mAvailableItems across calls.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.log.collection.LogInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through GetInstance; its state lives in the static service field and the
 * per-instance item cache.
 */
public class JoypleBillingService {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleBillingService.class);
    /**
     * Static, so it is shared by every caller; null means billing is not started, or that it was
     * stopped or failed to start.
     */
    private static IIabService mBillingService;
    /**
     * Product details keyed by product id, filled only by queryInventory. No method here removes
     * entries, so they stay even after stopService.
     */
    private HashMap<String, AItemInfo> mAvailableItems = new HashMap<>();


    /**
     * The holder class is loaded on first use, so the one instance is created lazily without
     * explicit locking.
     */
    public static JoypleBillingService GetInstance() {
        return JoypleBillingServiceHolder.INSTANCE;
    }

    /**
     * Startup runs in order: user key check, then store info from the server when the market needs
     * it, then service creation, then the service's own start. Each failure reports through the
     * callback and stops the chain.
     */
    public void init(Activity activity, IJoypleResultCallback<Void> callback) {

        // Billing is tied to the logged-in user, so without a user key nothing is created and the
        // call fails with -3600.
        if (ObjectUtils.isEmpty(Profile.getLoginUserKey())) {
            JoypleResult<Void> result = JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            callback.onResult(result);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13010, result);
            return;
        }

        // A second init while the service exists reports success at once and skips the server
        // request and the service start.
        if (mBillingService != null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        requestPaymentMarketInfo(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13030, result);
                    return;
                }

                // Content is null when requestPaymentMarketInfo skipped the server because the
                // market needs no market info.
                mBillingService = BillingUtils.CreateIabServe(activity, result.getContent());

                if (mBillingService == null) {
                    callback.onResult(JoypleResult.GetFailResult(3, "Bliling is null"));
                    return;
                }

                mBillingService.startIabService(new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            // Clearing the field on a failed start lets the next init run the
                            // whole chain again, instead of returning early at the null check
                            // above.
                            mBillingService = null;
                            // error report
                            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13020, result);
                        }
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * No kept store service takes a billing client id or key, so this starts billing as the
     * two-argument form does.
     */
    public void init(Activity activity, String clientId, String clientKey, IJoypleResultCallback<Void> callback) {
        init(activity, callback);
    }

    /**
     * The field is nulled after stopping, so later calls fail the default billing check until init
     * runs again.
     */
    public void stopService() {
        if (mBillingService != null) {
            mBillingService.stopIabService();
            mBillingService = null;
        }
    }

    /**
     * Two steps run in order: pending store purchases are restored through restoreItemWithPG, then
     * the server is asked for payment-fail restores for the user. The server's payment keys are
     * added to the store result.
     */
    public void restoreItems(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(mBillingService);
        if (!serviceResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(
                    serviceResult.getErrorCode(),
                    serviceResult.getErrorMessage()));
            return;
        }

        restoreItemWithPG(activity, new IJoypleResultCallback<RestoreItemInfo>() {
            @Override
            public void onResult(final JoypleResult<RestoreItemInfo> restoreItemWithPGResult) {
                // restoreItemWithPG always reports success, so this server request always runs,
                // whatever the store step returned.
                JoypleIabAPI.requestPaymentFailRestore(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> payFailRestoreResult) {

                        if (!payFailRestoreResult.isSuccess()) {
                            // Error -109 from the server is treated as success and returns the
                            // store-step info without payment keys. Other errors fail the whole
                            // call and are logged.
                            if (payFailRestoreResult.getErrorCode() == -109) {
                                callback.onResult(JoypleResult.GetSuccessResult(restoreItemWithPGResult.getContent()));
                            } else {
                                callback.onResult(JoypleResult.GetFailResult(payFailRestoreResult.getErrorCode(), payFailRestoreResult.getErrorMessage()));
                                JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, payFailRestoreResult);
                            }
                        } else {
                            JoypleLogger.d(TAG + "restoreItems onSuccess!");
                            // optString yields an empty string when payment_key is absent.
                            // BillingUtils.GetPaymentKeys turns that string into the keys set on
                            // the info.
                            String result = payFailRestoreResult.getContent().optString("payment_key");
                            RestoreItemInfo info = restoreItemWithPGResult.getContent();
                            info.setPaymentKeys(BillingUtils.GetPaymentKeys(result));
                            callback.onResult(JoypleResult.GetSuccessResult(info));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the store's purchase history to the server as one JSON array string. When the server
     * accepts it, the history purchases are consumed and the returned payment keys are reported.
     */
    public void restoreItemsWithHistory(final IJoypleResultCallback<RestoreItemInfo> callback) {

        JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!serviceResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(
                    serviceResult.getErrorCode(),
                    serviceResult.getErrorMessage()));
            return;
        }

        mBillingService.requestPurchaseHistory(new IJoypleResultCallback<List<APurchase>>() {
            @Override
            public void onResult(JoypleResult<List<APurchase>> requestHistoryResult) {
                if (!requestHistoryResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(
                            requestHistoryResult.getErrorCode(),
                            requestHistoryResult.getErrorMessage()));
                    return;
                }

                // A store without a history (Facebook) answers null: nothing to restore.
                if (requestHistoryResult.getContent() == null || requestHistoryResult.getContent().size() == 0) {
                    callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo()));
                    return;
                }

                JSONArray purchaseJsonArray = new JSONArray();

                // A purchase whose original JSON throws JSONException is left out of the array,
                // and the loop goes on with the rest.
                for (APurchase apurchase : requestHistoryResult.getContent()) {
                    try {
                        purchaseJsonArray.put(apurchase.getOriginalJson());
                    } catch (JSONException e) {
                    }
                }

                JoypleLogger.d(TAG + "json : " + purchaseJsonArray.toString());

                // The full history list is kept so that the server-reply callback can consume the
                // same purchases.
                final List<APurchase> requestPurchaseList = requestHistoryResult.getContent();
                JoypleIabAPI.requestPurchaseHistoryRestore(Profile.getLoginUserKey(), purchaseJsonArray.toString(), new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> requestHistoryRestoreResult) {
                        if (!requestHistoryRestoreResult.isSuccess()) {
                            // Error -109 consumes the purchases like a success, but reports an
                            // empty RestoreItemInfo. On any other error nothing is consumed and
                            // the purchases stay with the store.
                            if (requestHistoryRestoreResult.getErrorCode() == -109) {
                                consumePurchaseItemWithList(requestPurchaseList);
                                callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo()));
                            } else {
                                callback.onResult(JoypleResult.GetFailResult(requestHistoryRestoreResult.getErrorCode(), requestHistoryRestoreResult.getErrorMessage()));
                                JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, requestHistoryRestoreResult);
                            }

                        } else {
                            JoypleLogger.d(TAG + "history restoreItems onSuccess!");
                            consumePurchaseItemWithList(requestPurchaseList);
                            String result = requestHistoryRestoreResult.getContent().optString("payment_key");
                            // A fresh info object is used here: this path has no store-restore
                            // result to merge into.
                            RestoreItemInfo info = new RestoreItemInfo();
                            info.setPaymentKeys(BillingUtils.GetPaymentKeys(result));
                            callback.onResult(JoypleResult.GetSuccessResult(info));

                        }
                    }
                });

            }
        });
    }

    /**
     * Asks only the server, with the login user key. Unlike the other restores, it does not check
     * mBillingService first. Error -109 gives an empty success; other errors fail and are logged.
     */
    public void restoreSubscriptionItems(final IJoypleResultCallback<RestoreItemInfo> callback) {
        JoypleIabAPI.requestSubscriptionItemsRestore(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {

                if (!result.isSuccess()) {
                    if (result.getErrorCode() == -109) {
                        callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo()));
                    } else {
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                        JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, result);
                    }
                } else {
                    JoypleLogger.d(TAG + "restoreItems onSuccess!");
                    String resultPaymentKey = result.getContent().optString("payment_key");
                    RestoreItemInfo info = new RestoreItemInfo();
                    info.setPaymentKeys(BillingUtils.GetPaymentKeys(resultPaymentKey));
                    callback.onResult(JoypleResult.GetSuccessResult(info));
                }
            }
        });

    }

    /**
     * Wraps one product id in a list for the list form, and so shares its cache and service
     * lookup.
     */
    public void queryInventory(boolean isSubscription, String productId, final IJoypleResultCallback<List<AItemInfo>> callback) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        queryInventory(isSubscription, productIds, callback);
    }

    /**
     * Works on a copy of productIds, so the caller's list is left as it is. Cached items come
     * first, in reverse input order. Example: [a, b, c] with a and c cached gives retItemInfo
     * [c, a], asks the service for [b], then appends b.
     */
    public void queryInventory(final boolean isSubscription, List<String> requestedIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        final List<String> productIds = new ArrayList<>(requestedIds);
        final JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!serviceResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(serviceResult.getErrorCode(), serviceResult.getErrorMessage()));
            return;
        }

        final List<AItemInfo> retItemInfo = new ArrayList<>();
        // The loop runs backwards so that remove(i) only shifts indices already visited. Going
        // forward would skip the element after each removed one.
        for (int i = productIds.size() - 1; i >= 0; i--) {
            AItemInfo item = mAvailableItems.get(productIds.get(i));
            if (item != null) {
                retItemInfo.add(item);
                productIds.remove(i);
            }
        }

        // When every id was cached, no store request is made and the cached items are returned at
        // once.
        if (productIds.size() == 0) {
            callback.onResult(JoypleResult.GetSuccessResult(retItemInfo));
            return;
        }

        mBillingService.requestItemDetails(isSubscription, productIds, new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> result) {

                // A store failure is passed on only when the cache gave nothing. Example: [a, b]
                // with a cached and the lookup of b failing returns success with just [a].
                if (!result.isSuccess() && retItemInfo.size() == 0) {
                    JoypleLogger.d(TAG + "failed Query Inventory");
                    callback.onResult(result);
                    return;
                }

                JoypleLogger.d(TAG + "success Query Inventory");
                // New details are cached by product id before they are appended, so the next query
                // for them is answered from the cache.
                if (result.getContent() != null) {
                    for (AItemInfo item : result.getContent()) {
                        mAvailableItems.put(item.getProductId(), item);
                    }
                    retItemInfo.addAll(result.getContent());
                }

                callback.onResult(JoypleResult.GetSuccessResult(retItemInfo));
            }
        });
    }

    /**
     * Completes with the payment key of the finished purchase. The product is looked up first,
     * then ARequestItem decides whether it can be bought, and then one of two flows runs depending
     * on the item's market.
     */
    public void buyItem(final Activity activity,
                        final boolean isSubscription,
                        String productId,
                        int quantity,
                        String userKey,
                        String developerPayload,
                        final IJoypleResultCallback<String> callback) {
        JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(mBillingService);
        if (!serviceResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(
                    serviceResult.getErrorCode(),
                    serviceResult.getErrorMessage()));
            return;
        }

        // Built before the inventory lookup so that the store details can be attached to it
        // afterwards.
        final ARequestItem requestItem = ARequestItem.createInAppItem(
                Profile.getLoginUserKey(),
                isSubscription,
                productId,
                quantity,
                userKey,
                developerPayload
        );

        queryInventory(isSubscription, productId, new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> queryInventoryResult) {
                if (!queryInventoryResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(queryInventoryResult.getErrorCode(), queryInventoryResult.getErrorMessage()));
                    return;
                }

                // Only the first detail is attached. An empty list attaches nothing and leaves the
                // verdict to getCreateResult.
                if (queryInventoryResult.getContent().size() > 0) {
                    requestItem.setPGItemInfo(queryInventoryResult.getContent().get(0));
                }

                // The request item's own verdict gates the purchase. On refusal, its response code
                // and message go to the caller and the error log.
                ARequestItem.InAppItemResult ableToBuy = requestItem.getCreateResult();
                if (!ableToBuy.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(ableToBuy.getResponse(), ableToBuy.getMessage()));
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13070, ableToBuy.getResponse(), ableToBuy.getMessage());
                    return;
                }

                // The PG_JOYPLE market buys directly, with no server token, receipt save or
                // consume step.
                if (requestItem.getMarket() == Market.PG_JOYPLE) {
                    JoypleLogger.d(TAG + "launchPurchaseFlow!!!");
                    mBillingService.buyItem(activity, requestItem, null, new IJoypleResultCallback<APurchase>() {
                        @Override
                        public void onResult(JoypleResult<APurchase> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            } else {
                                APurchase receipt = result.getContent();
                                callback.onResult(JoypleResult.GetSuccessResult(receipt.getPaymentKey()));
                            }
                        }
                    });
                } else {
                    // Other markets get a server token first. That token's JSON is passed to the
                    // store purchase, and the resulting receipt is then saved to the server.
                    JoypleIabAPI.requestPaymentIabToken(requestItem, new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> requestPaymentIabTokenResult) {
                            if (!requestPaymentIabTokenResult.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(requestPaymentIabTokenResult));
                                return;
                            }

                            JoypleLogger.d(TAG + "launchPurchaseFlow!!!");
                            mBillingService.buyItem(
                                    activity,
                                    requestItem,
                                    requestPaymentIabTokenResult.getContent(),
                                    new IJoypleResultCallback<APurchase>() {
                                        @Override
                                        public void onResult(JoypleResult<APurchase> buyItemResult) {
                                            if (!buyItemResult.isSuccess()) {
                                                callback.onResult(JoypleResult.GetFailResult(buyItemResult.getErrorCode(), buyItemResult.getErrorMessage()));
                                            } else {
                                                final APurchase purchase = buyItemResult.getContent();
                                                JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                                                    @Override
                                                    public void onResult(JoypleResult<JSONObject> result) {
                                                        if (!result.isSuccess()) {
                                                            // 영수증 저장 실패
                                                            if (!purchase.isSubScription() && BillingUtils.IsConsume(result.getErrorCode())) {
                                                                consumePurchaseItem(purchase);
                                                            }
                                                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                                        } else {
                                                            // One-time items are consumed once the server holds
                                                            // the receipt. Subscriptions are recorded as local
                                                            // pay info instead, which restoreItemsAsync later
                                                            // compares by order id.
                                                            if (!purchase.isSubScription()) {
                                                                consumePurchaseItem(purchase);
                                                            } else {
                                                                BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());
                                                            }
                                                            callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                            );
                        }
                    });
                }
            }
        });
    }

    /**
     * Hands an order id made outside this flow to the store service together with the login user
     * key, and returns the purchase's payment key. No server receipt save or consume happens here.
     */
    public void buyItemWithExternalPurchase(String productId,
                                            String orderId,
                                            final IJoypleResultCallback<String> callback) {

        JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!serviceResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(
                    serviceResult.getErrorCode(),
                    serviceResult.getErrorMessage()));
            return;
        }

        mBillingService.buyItemWithExternalPayment(productId,
                Profile.getLoginUserKey(),
                orderId,
                new IJoypleResultCallback<APurchase>() {
                    @Override
                    public void onResult(JoypleResult<APurchase> result) {
                        if (!result.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                        } else {
                            APurchase receipt = result.getContent();
                            callback.onResult(JoypleResult.GetSuccessResult(receipt.getPaymentKey()));
                        }
                    }
                });


    }

    /**
     * The service check gates the call even though the list comes from the server.
     */
    public void requestSubscriptions(final IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!serviceResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(
                    serviceResult.getErrorCode(),
                    serviceResult.getErrorMessage()));
            return;
        }

        JoypleIabAPI.requestSubscriptions(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> requestSubscriptionResult) {

                if (!requestSubscriptionResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(requestSubscriptionResult.getErrorCode(), requestSubscriptionResult.getErrorMessage()));
                    return;
                }

                // A reply without a subscriptions array fails with -500. An empty array gives
                // success with an empty list.
                JSONArray subscriptions = requestSubscriptionResult.getContent().optJSONArray("subscriptions");
                if (subscriptions == null) {
                    callback.onResult(JoypleResult.GetFailResult(-500, "subscriptions is Empty"));
                    return;
                }

                List<SubscriptionInfo> subscriptionInfos = new ArrayList<>();
                for (int i = 0; i < subscriptions.length(); i++) {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    JSONObject obj = subscriptions.optJSONObject(i);
                    if (obj != null)
                        subscriptionInfos.add(new SubscriptionInfo(obj));
                }
                callback.onResult(JoypleResult.GetSuccessResult(subscriptionInfos));
            }
        });
    }

    /**
     * Markets that need no market info get success with null content at once, and init then builds
     * the service from that null.
     */
    private void requestPaymentMarketInfo(final IJoypleResultCallback<JSONObject> callback) {
        if (!JoypleGameInfoManager.GetInstance().getMarket().isRequiredMarketInfo()) {
            callback.onResult(JoypleResult.GetSuccessResult(null));
            return;
        }

        JoypleIabAPI.requestPaymentMarketInfo(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Always reports success. A failed store request is only logged, and its null or partial
     * inventory still goes to restoreItemsAsync. The info carries the inventory's external
     * purchases when an inventory exists.
     */
    private void restoreItemWithPG(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {

        mBillingService.requestPurchase(new IJoypleResultCallback<IabInventory>() {
            @Override
            public void onResult(JoypleResult<IabInventory> result) {
                if (!result.isSuccess()) {
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13130, result);
                }
                final IabInventory requestInventory = result.getContent();
                restoreItemsAsync(activity, result.getContent(), new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13110, result.getErrorCode(), result.getErrorMessage());
                        }

                        RestoreItemInfo info = new RestoreItemInfo();
                        if (requestInventory != null) {
                            info.setExternalPurchase(requestInventory.getExternalPurchases());
                        }

                        callback.onResult(JoypleResult.GetSuccessResult(info));
                    }
                });
            }
        });
    }

    /**
     * Runs on a JoypleThreadManager worker and calls back only after every purchase in the
     * inventory is handled. A null or empty inventory completes at once on the calling thread.
     */
    private void restoreItemsAsync(final Activity activity, final IabInventory inventory, final IJoypleResultCallback<Void> callback) {
        if (inventory == null || inventory.getPurchases() == null || inventory.getPurchases().size() == 0) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }
        JoypleThreadManager.GetInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // One count per purchase. Each path below counts down exactly once: the skip
                    // branch directly, the others in the receipt callback.
                    final CountDownLatch restoreLatch = new CountDownLatch(inventory.getPurchases().size());

                    for (final APurchase p : inventory.getPurchases()) {
                        LocalPayInfo payInfo = BillingUtils.GetLocalPayInfo(activity, p.getPaymentKey());
                        // A subscription with local pay info is not saved again. When its order id
                        // has changed, the new one is stored and the server is asked to check the
                        // token.
                        if (p.isSubScription() && payInfo != null) {
                            if (!payInfo.getOrderId().equals(p.getOrderId())) {
                                BillingUtils.SaveLocalPayInfo(activity, p.getPaymentKey(), p.getOrderId());
                                JoypleIabAPI.requestPaySubscriptionCheck(p.getToken(), null);
                            }
                            restoreLatch.countDown();
                            continue;
                        }

                        // Subscriptions without local info and all one-time items have their
                        // receipt saved on the server.
                        JoypleIabAPI.requestSaveReceipt(p, new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> result) {
                                if (!p.isSubScription()) {
                                    // One-time items are consumed on success or on an error code
                                    // that BillingUtils.IsConsume accepts. Otherwise they stay
                                    // with the store for a later restore.
                                    if (result.isSuccess() || BillingUtils.IsConsume(result.getErrorCode())) {
                                        JoypleLogger.d(TAG + "finished consume, errorCode : " + result.getErrorCode());
                                        consumePurchaseItem(p);
                                    }
                                } else {
                                    if (result.isSuccess()) {
                                        BillingUtils.SaveLocalPayInfo(activity, p.getPaymentKey(), p.getOrderId());
                                    } else if (result.getErrorCode() == -419) {
                                        BillingUtils.SaveLocalPayInfo(activity, p.getPaymentKey(), p.getOrderId());
                                        JoypleIabAPI.requestPaySubscriptionCheck(p.getToken(), null);
                                    }
                                }

                                restoreLatch.countDown();
                            }
                        });

                    }

                    // Blocks this worker until every receipt callback has run, so the callback
                    // below comes after all saves and consume requests are issued.
                    restoreLatch.await();

                } catch (Exception e) {
                    // Any exception, including an interrupted wait, is only printed. The callback
                    // below still reports success.
                    e.printStackTrace();
                }

                // Runs on the worker thread, so callers get the result off the thread that started
                // the restore.
                callback.onResult(JoypleResult.GetSuccessResult());
            }

        });
    }

    /**
     * Does nothing once the service is stopped. The consume result is ignored, so a failed consume
     * is not reported.
     */
    private void consumePurchaseItem(final APurchase purchase) {
        if (mBillingService == null) return;
        mBillingService.consume(purchase, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
            }
        });
    }

    private void consumePurchaseItemWithList(List<APurchase> purchases) {
        if (mBillingService == null || purchases == null)
            return;

        for (APurchase purchase : purchases) {
            // Purchases without a payment key are not consumed.
            if (TextUtils.isEmpty(purchase.getPaymentKey()))
                continue;

            consumePurchaseItem(purchase);
        }
    }

    /**
     * Returns false while no service exists, so the caller can handle the activity result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBillingService == null) return false;
        return mBillingService.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lifecycle calls are forwarded only while a service exists, and are ignored before init or
     * after stopService.
     */
    public void onResume() {
        if (mBillingService != null) {
            mBillingService.onResume();
        }
    }

    public void onPause() {
        if (mBillingService != null) {
            mBillingService.onPause();
        }
    }

    private static final class JoypleBillingServiceHolder {
        static final JoypleBillingService INSTANCE = new JoypleBillingService();
    }

}
