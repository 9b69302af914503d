/*
 * Adapts a Google billing client to the platform's IIabService. It connects on the UI thread,
 * looks up item details, lists owned and past purchases, starts purchase flows and consumes
 * purchase tokens. Nearly every request goes through executeServiceRequest, which reconnects first
 * when the connection flag is false. A purchase started by buyItem saves its request item and
 * callback in fields, and onPurchasesUpdated later reads and clears them to report the result.
 * Owned purchases whose parsed payment key is empty are kept in a map keyed by product id, which
 * buyItemWithExternalPayment later settles through backend token and receipt calls before
 * consuming them.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.IabExternalPurchase;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.ItemInfoGoogle;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.google.v1.api.BillingClient;
import com.galvano.platform.billing.pg.google.v1.api.BillingClientStateListener;
import com.galvano.platform.billing.pg.google.v1.api.BillingFlowParams;
import com.galvano.platform.billing.pg.google.v1.api.ConsumeResponseListener;
import com.galvano.platform.billing.pg.google.v1.api.Purchase;
import com.galvano.platform.billing.pg.google.v1.api.PurchaseHistoryResponseListener;
import com.galvano.platform.billing.pg.google.v1.api.PurchasesUpdatedListener;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetails;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetailsParams;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetailsResponseListener;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class plays three roles: the service interface callers use, the purchases-updated listener
 * handed to the billing client builder, and the external-purchase callback handed to the broadcast
 * manager.
 */
public class GoogleIabService_v1 implements IIabService, PurchasesUpdatedListener, GoogleIabBroadcastManager.IabExterPurchaseCallback {
    /**
     * Built inside runOnUiThread in the constructor, so it may not exist yet when the constructor
     * returns on another thread. stopIabService sets it to null, but only when the client reported
     * ready.
     */
    private BillingClient mBillingClient;
    /**
     * Set to true only when setup finishes with code 0, and set back to false on disconnect.
     * executeServiceRequest reads it to choose between running a request at once and reconnecting
     * first.
     */
    private boolean mIsServiceConnected;

    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService_v1.class);
    /**
     * Guards mAsyncInProgress and mAsyncOperation. flagStartAsync is called only by
     * queryItemDetailsWithParallel, while flagEndAsync runs both there and at the start of every
     * onPurchasesUpdated.
     */
    private final Object mAsyncInProgressLock = new Object();
    boolean mAsyncInProgress = false;             // 비동기 작업 실행 유무
    private String mAsyncOperation = "";          // 비동기 작업 명
    /**
     * Starts at -1 and then holds the response code of the latest setup, where 0 means success.
     * isIabServiceInitialized and startIabService both read it.
     */
    private int mBillingClientResponseCode = -1;

    /**
     * Set by buyItem and read and cleared by onPurchasesUpdated, so only one purchase can be
     * pending; a second buyItem before the first result replaces both fields.
     */
    private IJoypleResultCallback<APurchase> mPurchaseCallback;
    private ARequestItem mRequestItem;
    /**
     * The state from here to mReceviceItemList belongs to one parallel item-detail query and is
     * recreated each time that query starts.
     */
    private int mRequestItemInfoSize = 0;
    private AtomicInteger mGetItemInfoCnt;
    private AtomicInteger mRequestResponseCode;
    private BlockingQueue<List<AItemInfo>> mReceviceItemList;
    private GoogleIabBroadcastManager mGoogleIabBroadcastManager;
    private Activity mActivity;

    /**
     * Total device memory in MB. It stays 0 when ActivityManager is unavailable, which keeps the
     * parallel query off.
     */
    private long mTotalRAM = 0;

    /**
     * Maps product id to an owned purchase with an empty payment key. requestPurchase fills it, a
     * repeated product id replaces the older entry, and an entry is removed once its receipt is
     * saved.
     */
    private HashMap<String, IabExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();

    public GoogleIabService_v1(Activity activity) {
        mActivity = activity;
        // Activity.runOnUiThread runs the block at once on the UI thread, or posts it from any
        // other thread. Either way the client and broadcast manager are created on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClient = BillingClient.newBuilder(mActivity).setListener(GoogleIabService_v1.this).build();
                // The broadcast manager calls back into onExterPurchaseReceive. Its receiver is
                // registered only after a successful billing setup.
                mGoogleIabBroadcastManager = new GoogleIabBroadcastManager(activity.getApplicationContext(), GoogleIabService_v1.this);
            }
        });

        // Total device memory in MB, used to decide on parallel item detail queries
        ActivityManager actManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if(actManager != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // For example, totalMem of 4294967296 bytes divided by 1048576 gives 4096 MB.
            mTotalRAM =  memInfo.totalMem/ (1024 * 1024);
        }
    }

    @Override
    public boolean isIabServiceInitialized() {
        // True only when the last setup returned 0 and no disconnect has been seen since.
        return mBillingClientResponseCode == 0 && mIsServiceConnected;
    }

    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        // Always starts a new connection, even when one is already up. The callback fires once
        // setup finishes and carries the stored setup code, reporting success or a failure with
        // that code.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                if( mBillingClientResponseCode == 0 ) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                } else {
                    callback.onResult(JoypleResult.GetFailResult(mBillingClientResponseCode, "Google Error ( " + mBillingClientResponseCode + " )"));
                }
            }});
    }

    /**
     * The runnable runs after every finished setup, whatever the response code. Requests queued
     * through executeServiceRequest therefore still run when setup fails, and the client then
     * reports its own error codes. If setup never finishes, the runnable never runs.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(int billingResponseCode) {
                        JoypleLogger.d(TAG + "Setup finished. Response code: " + billingResponseCode);

                        if ( billingResponseCode == 0 ) {
                            mIsServiceConnected = true;
                            // The receiver is registered each time a setup succeeds, including
                            // after a reconnect.
                            mGoogleIabBroadcastManager.registerReceiver();
                        }

                        // The code is stored before the runnable runs, so startIabService's
                        // runnable reads this setup's result and not the previous one.
                        mBillingClientResponseCode = billingResponseCode;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        mIsServiceConnected = false;
                    }
                });
            }
        });
    }

    /**
     * When connected, the request runs synchronously on the caller's thread. Otherwise it runs
     * inside the setup callback after a new connection attempt.
     */
    private void executeServiceRequest(Runnable runnable) {
        if ( mIsServiceConnected ) {
            runnable.run();
        }
        else {
            startServiceConnection(runnable);
        }
    }

    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG +  "Destroying GoogleIabService.");
        // The connection is ended, and the client dropped, only when the client is ready. The
        // broadcast manager is destroyed in either case.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        if ( mGoogleIabBroadcastManager != null ) {
            mGoogleIabBroadcastManager.destroy();
        }
    }

    @Override
    public void requestItemDetails(final boolean isSubscription, final List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // The parallel path splits the list into chunks of 20 and queries each chunk. The serial
        // path sends the whole list in one query.
        if( enableParallelItemDetal(productIds) ) {
            queryItemDetailsWithParallel(isSubscription, productIds, callback);
        } else {
            queryItemDetailsWithSerial(isSubscription, productIds, callback);
        }
    }

    /**
     * Returns false for lists of 20 ids or fewer and on any device whose manufacturer contains
     * "huawei". Otherwise it returns true only above 2100 MB of RAM. For example, 45 ids with 3000
     * MB go parallel, while 45 ids with 2048 MB go serial.
     */
    private boolean enableParallelItemDetal(List<String> productIds) {
        if( productIds != null && productIds.size() <= 20 ) {
            return false;
        }

        if(Build.MANUFACTURER.toLowerCase().contains("huawei")) return false;

        JoypleLogger.w(TAG + "Memory : "+mTotalRAM);
        return mTotalRAM > 2100;
    }

    private void queryItemDetailsWithParallel( final boolean isSubscription, final List<String> productIds,  final IJoypleResultCallback<List<AItemInfo>> callback) {
        try {
            // Only one parallel query may run at a time. A second call fails at once with code 3
            // and the in-progress message.
            flagStartAsync("queryItemDetails");
        }catch (IabAsyncInProgressException e) {
            callback.onResult( JoypleResult.GetFailResult(e.getErrorCode(), e.getErrorMessage())  );
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                JoypleLogger.w(TAG + "Start ");
                List<ArrayList<String>> requestItemInfos = new ArrayList<ArrayList<String>>();

                // Split the product ids into chunks of 20
                int reqCnt = productIds.size()/20;
                int remendout = productIds.size()%20;
                for (int reqi = 0; reqi < reqCnt; reqi++) {

                    // Each chunk is copied into its own ArrayList, so the queries do not hold
                    // views of the caller's list.
                    ArrayList<String> requestItem = new ArrayList<String>();
                    List<String> sublist = productIds.subList((reqi * 20), (reqi * 20) + 20);
                    for(String sku_id: sublist) {
                        requestItem.add(sku_id);
                    }
                    requestItemInfos.add(requestItem);
                }

                if( remendout != 0 ) {
                    ArrayList<String> requestItem = new ArrayList<String>();
                    List<String> sublist = productIds.subList((reqCnt*20), (reqCnt*20)+remendout);
                    for(String sku_id: sublist) {
                        requestItem.add(sku_id);
                    }
                    requestItemInfos.add(requestItem);
                }

                // The queue capacity equals the chunk count, and each chunk adds at most one list,
                // so put never blocks.
                mRequestItemInfoSize = requestItemInfos.size();
                mGetItemInfoCnt = new AtomicInteger(0);
                mRequestResponseCode = new AtomicInteger(0);
                mReceviceItemList = new ArrayBlockingQueue<List<AItemInfo>>(mRequestItemInfoSize);

                int threadCnt =0;
                for(ArrayList<String> arrItem : requestItemInfos) {
                    threadCnt ++;
                    JoypleLogger.w(TAG+"Run ItemDetail Thread Cnt : "+threadCnt);
                    // Each chunk goes through the serial path as its own async query. Results can
                    // come back in any order, so the merged list follows callback arrival order
                    // rather than the order of the ids.
                    queryItemDetailsWithSerial(isSubscription, arrItem, new IJoypleResultCallback<List<AItemInfo>>() {
                        @Override
                        public void onResult(JoypleResult<List<AItemInfo>> result) {
                            if (!result.isSuccess()) {
                                JoypleLogger.w(TAG+"Error : "+result.getErrorCode());
                                // Any failed chunk marks the whole request as failed. When several
                                // chunks fail, the last code set is the one reported.
                                mRequestResponseCode.set(result.getErrorCode());
                            } else {
                                // A success with null content still counts toward completion but
                                // adds no items.
                                if(result.getContent() == null) {
                                    JoypleLogger.w(TAG+"Error : "+result.getErrorCode());
                                } else {
                                    JoypleLogger.w(TAG + "가져온 아이템 갯수 : " + result.getContent().size());
                                    try {
                                        mReceviceItemList.put(result.getContent());
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Every chunk callback increments the counter, whether it succeeded or
                            // failed. The callback that makes the count equal to the chunk count
                            // builds the final result.
                            int current = mGetItemInfoCnt.incrementAndGet();
                            JoypleLogger.w(TAG + "total : " + current);

                            if(current == mRequestItemInfoSize) {
                                // On any chunk failure, the items from the successful chunks are
                                // dropped and only the failure code is reported. The async flag is
                                // cleared before the caller hears back.
                                if(mRequestResponseCode.get() != 0) {
                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult(JoypleResult.GetFailResult(mRequestResponseCode.get(), "Google Error ( " + mRequestResponseCode.get() + " )"));
                                    return;
                                } else {
                                    List<AItemInfo> returnList = new ArrayList<AItemInfo>();

                                    // Drains every chunk's list into one flat list for the caller.
                                    while(!mReceviceItemList.isEmpty()) {
                                        returnList.addAll(mReceviceItemList.poll());
                                    }
                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult( JoypleResult.GetSuccessResult(returnList) );
                                }

                            }
                        }

                    });
                }

            }
        });
    }

    /**
     * Sends all ids in a single querySkuDetailsAsync call, asking for "subs" or "inapp" by the
     * flag. Entries whose JSON fails to parse are skipped, and a null details list yields an empty
     * success.
     */
    private void queryItemDetailsWithSerial( final boolean isSubscription, final List<String> productIds,  final IJoypleResultCallback<List<AItemInfo>> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIds);
                if ( isSubscription ) {
                    params.setType("subs");
                }
                else {
                    params.setType("inapp");
                }

                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // Any nonzero code fails the whole lookup with that code.
                        if (responseCode != 0) {
                            callback.onResult( JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )") );
                            return;
                        }

                        List<AItemInfo> returnList = new ArrayList<AItemInfo>();
                        if (skuDetailsList != null) {
                            for ( SkuDetails skuDetails : skuDetailsList) {
                                try {
                                    returnList.add( new ItemInfoGoogle( skuDetails.getOriginalJson() ) );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        callback.onResult( JoypleResult.GetSuccessResult(returnList) );
                    }
                });
            }
        });
    }

    /**
     * Collects currently owned purchases into an IabInventory, querying in-app items first and
     * then subscriptions when supported. Each purchase is split into the normal list or the
     * external list by whether its parsed payment key is empty.
     */
    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                long time = System.currentTimeMillis();
                // queryPurchases returns synchronously, on whichever thread executeServiceRequest
                // runs this block. A failure here fails the whole call.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");
                JoypleLogger.i(TAG + "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                if ( purchasesResult.getResponseCode() != 0 ) {
                    String message = "queryPurchases() got an error response code : " + purchasesResult.getResponseCode();
                    JoypleLogger.w(TAG + message);
                    callback.onResult(JoypleResult.GetFailResult(purchasesResult.getResponseCode(), message));
                    return;
                }

                IabInventory inventory = new IabInventory();
                for ( Purchase purchase : purchasesResult.getPurchasesList() ) {
                    try {
                        JoypleLogger.i(TAG + "Not Consume purchases Item Info : " + purchase.toString());
                        IabPurchase iabPurchase = new IabPurchase();
                        iabPurchase.setGoogle("inapp", purchase.getOriginalJson(), purchase.getSignature());

                        // A purchase with no payment key is stored for buyItemWithExternalPayment,
                        // replacing any earlier entry with the same product id.
                        if( iabPurchase.getPaymentKey().isEmpty() ) {
                            IabExternalPurchase iabExternalPurchase = new IabExternalPurchase(iabPurchase);
                            mExternalPaymentProductIDs.put(iabPurchase.getProductId(), iabExternalPurchase);
                            inventory.addExternalPurchase(iabExternalPurchase);
                        } else {
                            inventory.addPurchase(iabPurchase);
                        }

                    } catch (JSONException e) {
                        // A purchase whose JSON fails to parse is logged and left out of the
                        // inventory.
                        e.printStackTrace();
                    }
                }

                // Subscription errors are only logged, and the inventory still succeeds with the
                // in-app purchases alone.
                if ( areSubscriptionsSupported() ) {
                    Purchase.PurchasesResult purchasesResultSubs = mBillingClient.queryPurchases("subs");
                    if ( purchasesResultSubs.getResponseCode() == 0 && purchasesResultSubs.getPurchasesList() != null ) {

                        for ( Purchase purchase : purchasesResultSubs.getPurchasesList() ) {
                            try {
                                JoypleLogger.i(TAG + "Subscription purchases Item Info : " + purchase.toString());
                                IabPurchase iabPurchase = new IabPurchase();
                                iabPurchase.setGoogle("subs", purchase.getOriginalJson(), purchase.getSignature());

                                if( iabPurchase.getPaymentKey().isEmpty() ) {
                                    IabExternalPurchase iabExternalPurchase = new IabExternalPurchase(iabPurchase);
                                    mExternalPaymentProductIDs.put(iabPurchase.getProductId(), iabExternalPurchase);
                                    inventory.addExternalPurchase(iabExternalPurchase);
                                } else {
                                    inventory.addPurchase(iabPurchase);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        JoypleLogger.e(TAG + "Got an error response trying to query subscription purchases");
                    }
                }

                callback.onResult(JoypleResult.GetSuccessResult(inventory));
            }
        });
    }

    /**
     * Covers in-app history only. Unlike requestPurchase, it does not split entries by payment
     * key.
     */
    @Override
    public void requestPurchaseHistory(final IJoypleResultCallback<List<APurchase>> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The store's latest purchase of each product, consumed or not.
                mBillingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                        if (responseCode != 0) {
                            callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                            return;
                        }
                        List<APurchase> history = new ArrayList<>();
                        // Entries that fail JSON parsing are skipped, so the list may be shorter
                        // than what the store returned.
                        for (Purchase purchase : purchases) {
                            try {
                                IabPurchase iabPurchase = new IabPurchase();
                                iabPurchase.setGoogle("inapp", purchase.getOriginalJson(), purchase.getSignature());
                                history.add(iabPurchase);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onResult(JoypleResult.GetSuccessResult(history));
                    }
                });
            }
        });
    }

    /**
     * Saves the item and callback, then starts the store purchase flow. The result comes later
     * through onPurchasesUpdated, not through this method.
     */
    @Override
    public void buyItem(final Activity activity, final ARequestItem item, final JSONObject extra, final IJoypleResultCallback<APurchase> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mRequestItem = item;
                mPurchaseCallback = callback;
                // The developer payload is "paymentKey#userKey#productId". For example, payment
                // key P1, user U9 and product gem_100 give "P1#U9#gem_100".
                StringBuilder user_purchase_data = new StringBuilder(mRequestItem.getPaymentKey());

                user_purchase_data.append("#");
                user_purchase_data.append(Profile.getLoginUserKey());
                user_purchase_data.append("#");
                user_purchase_data.append(item.getProductId());
                String authType = JoypleSharedPreferenceManager.getLoginType(JoypleGameInfoManager.GetInstance().getMainContext());
                if (!TextUtils.isEmpty(authType)) {
                    // Enum valueOf throws IllegalArgumentException when the stored login type does
                    // not match a constant name.
                    AuthType type = AuthType.valueOf(authType);
                    JoypleLogger.d(TAG + "user_purchase_data authType : " + type);

                    // Kakao logins add two more fields, the login type and the Kakao player id, to
                    // the payload.
                    if (type == AuthType.KAKAO) {
                        user_purchase_data.append("#");
                        user_purchase_data.append(type.getLoginType());
                        user_purchase_data.append("#");
                        user_purchase_data.append(JoypleGameInfoManager.GetInstance().getKakaoPlayerId());
                    }
                }

                BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                        .setSku(item.getProductId())
                        .setType(item.getItemType())
                        .setDeveloperPayload(user_purchase_data.toString());

                BillingFlowParams flowParams = params.build();
                // The flow is launched on the activity passed to the constructor; the activity
                // argument of buyItem is not used.
                mBillingClient.launchBillingFlow(mActivity, flowParams);

            }
        });
    }

    /**
     * Consumes by purchase token. The callback may be null, as in buyItemWithExternalPayment.
     */
    @Override
    public void consume(final APurchase purchase, final IJoypleResultCallback<Void> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchase.getToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        List<IabResult> messages = new ArrayList<>();
                        if ( responseCode == 0 ) {
                            IabResult result = new IabResult(0, "Successful consume of productId : " + purchase.getProductId());
                            messages.add(result);
                        }
                        else{
                            IabResult result = new IabResult(responseCode, "Google Error ( " + responseCode + " )");
                            messages.add(result);
                        }

                        // The callback receives success whatever the consume response code was.
                        if ( callback != null ) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                    }
                });
            }
        });
    }

    /**
     * Settles an owned purchase found by requestPurchase. It asks the backend for a payment token,
     * then saves the receipt, removes the map entry, consumes the purchase, and reports success.
     * It fails with -3523 when no external purchases are stored and with -3524 when the product id
     * is not among them.
     */
    @Override
    public void buyItemWithExternalPayment(final String productId, final String userKey, final String orderId, final IJoypleResultCallback<APurchase> callback) {
        if(mExternalPaymentProductIDs.size() == 0)
        {
            callback.onResult( JoypleResult.GetFailResult(-3523, "No external billing list")  );
            return;
        }

        final IabExternalPurchase externalPurchase =  findExternalPayment(productId);
        if(externalPurchase == null) {
            callback.onResult( JoypleResult.GetFailResult(-3524, "")  );
            return;
        }

        // The subscription flag comes from the stored purchase's item type.
        final ARequestItem inAppItem = ARequestItem.createInAppItem(userKey, "subs".equals(externalPurchase.getItemType()), productId, 0, userKey, orderId);
        JoypleIabAPI.requestPaymentIabToken(inAppItem, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(final JoypleResult<JSONObject> result) {
                if(result.isSuccess() == false){
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }
                //구매 토큰 받아오는 함수 호출 -> 백엔드에서 정산 요청
                JoypleLogger.d("[buyItemWithExternalPayment]requestPaymentIabToken onSuccessEvent");
                // The payment key from the backend response is copied onto the request item and
                // then onto the purchase.
                inAppItem.setPaymentKey(result.getContent().optString("payment_key"));

                final IabPurchase iabPurchase = new IabPurchase();
                try {
                    // The stored JSON is parsed again with type "inapp", whatever the stored item
                    // type, and with an empty signature.
                    iabPurchase.setGoogle("inapp", externalPurchase.getOriginalJson(),"");

                    iabPurchase.setUserKey(inAppItem.getUserKey());
                    iabPurchase.setPaymentKey(inAppItem.getPaymentKey());

                    if (ObjectUtils.isEmpty(iabPurchase.getOrderId())) {
                        // With no store order id, a custom one is built. For example, payment key
                        // P1 and user U9 give "P1.U9".
                        iabPurchase.setCustomOrderId(inAppItem.getPaymentKey() + "." + inAppItem.getUserKey());
                    }

                    JoypleIabAPI.requestSaveReceipt(iabPurchase, new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if(result.isSuccess() == false){
                                callback.onResult(JoypleResult.GetFailResult(result));
                                return;
                            }

                            JoypleLogger.d(TAG + "Google ExternalPurchase Save Recepit Success!");
                            // The entry is removed only after the receipt is saved, so a failed
                            // save leaves it ready for a retry.
                            mExternalPaymentProductIDs.remove(inAppItem.getProductId());

                            // Consume is not awaited, so the caller hears success before the
                            // consume finishes.
                            consume(iabPurchase, null);
                            callback.onResult(JoypleResult.GetSuccessResult(iabPurchase));
                        }
                    });
                }catch (JSONException e) {
                    // A parse failure is reported with code -3502, and the map entry is kept.
                    callback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
                }
            }
        });
    }

    /**
     * Scans the map values for a matching product id and returns the first match, or null when
     * there is none.
     */
    private IabExternalPurchase findExternalPayment(String productId){
        IabExternalPurchase purchase = null;
        List<IabExternalPurchase> list = new ArrayList<>(mExternalPaymentProductIDs.values());
        for(IabExternalPurchase item : list){
            if(productId.equals(item.getProductId())){
                purchase = item;
                break;
            }
        }

        return purchase;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, because purchase results arrive through onPurchasesUpdated rather
        // than activity results.
        return false;
    }

    /**
     * Turns the store's purchase update into the result for the callback saved by buyItem. Code 0
     * means success, 1 means the user cancelled, and any other code is passed on as a Google
     * error. Without a pending callback, nothing is reported.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        flagEndAsync();
        if ( responseCode == 0 ) {
            if ( purchases == null || purchases.size() == 0 ) {
                if(mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3508, "IAB returned null purchaseData"));
                    mRequestItem = null;
                    mPurchaseCallback = null;
                }
            } else {
                // Only the first purchase in the list is reported; any others are ignored.
                Purchase purchase = purchases.get(0);
                JoypleLogger.w(TAG + "purchase data " + purchase.toString());
                try {
                    if ( mPurchaseCallback != null ) {
                        IabPurchase iabPurchase = new IabPurchase();
                        // The item type, payment key and user key come from the request saved by
                        // buyItem.
                        iabPurchase.setGoogle(mRequestItem.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
                        iabPurchase.setPaymentKey(mRequestItem.getPaymentKey());
                        iabPurchase.setUserKey(mRequestItem.getUserKey());

                        if (ObjectUtils.isEmpty(iabPurchase.getUserKey())) {
                            // When the request carried no user key, the logged-in user's key is
                            // used.
                            iabPurchase.setUserKey(Profile.getLoginUserKey());
                        }

                        if (ObjectUtils.isEmpty(iabPurchase.getOrderId())) {
                            JoypleLogger.d(TAG + "For Promo code!!");
                            // For example, payment key P1 and user U9 give the custom order id
                            // "P1.U9".
                            iabPurchase.setCustomOrderId(iabPurchase.getPaymentKey() + "." + iabPurchase.getUserKey());
                        }

                        mPurchaseCallback.onResult(JoypleResult.GetSuccessResult(iabPurchase));
                        mRequestItem = null;
                        mPurchaseCallback = null;
                    }
                } catch (JSONException e) {
                    JoypleLogger.e(TAG + "Failed to parse purchase data.");
                    e.printStackTrace();
                    if ( mPurchaseCallback != null ) {
                        // Reported with code -3502, and the pending request is cleared.
                        mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
                        mRequestItem = null;
                        mPurchaseCallback = null;
                    }

                }
            }
        }
        else if ( responseCode == 1) {
            JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            if ( mPurchaseCallback != null ) {
                // Cancellation is reported with code 1, and the pending request is cleared.
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(1, "User canceled."));
                mRequestItem = null;
                mPurchaseCallback = null;
            }
        }
        else {
            JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            if ( mPurchaseCallback != null ) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                mRequestItem = null;
                mPurchaseCallback = null;
            }
        }
    }

    @Override
    public void onExterPurchaseReceive() {
        // Forwards the broadcast manager's external purchase signal to the status manager as
        // BILLING_EXTERNAL_PURCHASE.
        JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.BILLING_EXTERNAL_PURCHASE);
    }

    /**
     * Carries an error code with its message. flagStartAsync throws it with code 3.
     */
    public static class IabAsyncInProgressException extends Exception {
        private int    _errorCode;
        private String _errorMessage;

        IabAsyncInProgressException(int errorCode, String message) {
            super(message);
            _errorCode      = errorCode;
            _errorMessage   = message;
        }

        public int getErrorCode() {
            return _errorCode;
        }

        public String getErrorMessage() {
            return _errorMessage;
        }
    }

    /**
     * Marks an async operation as started.
     * @param operation name of the operation
     * @throws IabAsyncInProgressException if another async operation is already in progress
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncInProgressLock) {
            // A second start is refused while the flag is set, and the name of the operation
            // already running goes into the message.
            if(mAsyncInProgress) {
                String msg = "Can't start async operation (" +
                        operation + ") because another async operation (" +
                        mAsyncOperation + ") is in progress.";
                throw new IabAsyncInProgressException(3, msg);
            }

            mAsyncOperation = operation;
            mAsyncInProgress = true;
            JoypleLogger.d(TAG + "Starting async operation: " + operation);
        }
    }

    /**
     * Marks the current async operation as finished.
     */
    private void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d(TAG + "Ending async operation: " + mAsyncOperation);
            // Clears the flag whether or not an operation was marked.
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }

    public boolean areSubscriptionsSupported() {
        // The feature check returns 0 when subscriptions are supported. Any other code is logged
        // and treated as unsupported.
        int respone = mBillingClient.isFeatureSupported("subscriptions");
        if (respone != 0) {
            JoypleLogger.w(TAG + "areSubscriptionsSupported() got an error response: " + respone);
        }
        return respone == 0;
    }

    /**
     * Does nothing on pause.
     */
    @Override
    public void onPause() {}

    /**
     * Does nothing on resume.
     */
    @Override
    public void onResume() {

    }
}
