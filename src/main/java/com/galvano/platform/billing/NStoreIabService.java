/*
 * Runs in-app billing through a store IAP library by launching a short-lived NIabActivity, which
 * owns the library session and finishes after each answer. A request stores its one-shot listener
 * in a static field, then starts the activity with the INIT flag. onCreate initializes the
 * library, publishes an NStoreEventHandler in sEventHandler and reports init success, and that
 * success sends the product or purchase request through the handler. Library callbacks verify or
 * parse results and pass them to onResponseEvent or onError, which call the waiting listener once
 * and clear it. The service and the activity share all their state through static fields.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvano.android.utils.Logger;
import com.nhn.android.appstore.iap.cpa.NIAPCPAManager;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.util.AppstoreSecurity;
import com.nhn.mgc.cpa.CPACommonEventListener;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NStoreIabService implements IIabService {
    private static final String TAG = "[NStoreIabService]";
    /**
     * Request event ids, carried as Message.what from NStoreEventHandler to the activity's Handler
     * and remembered in lastMessage so that onError knows which request failed.
     */
    private static final int NSTORE_EVENT_REQ_BASE = 100;
    private static final int NSTORE_EVENT_REQ_INIT = NSTORE_EVENT_REQ_BASE + 1; // 101
    private static final int NSTORE_EVENT_REQ_PRODUCT_INFO = NSTORE_EVENT_REQ_BASE + 2; // 102
    private static final int NSTORE_EVENT_REQ_PURCHASE_ITEM = NSTORE_EVENT_REQ_BASE + 3; // 103
    private static final int NSTORE_EVENT_REQ_RECEIPT_INFO = NSTORE_EVENT_REQ_BASE + 4; // 104

    /**
     * Response event ids, which choose the listener that onResponseEvent or onError notifies.
     */
    private static final int NSTORE_EVENT_RCV_BASE = 200;
    private static final int NSTORE_EVENT_RCV_INIT = NSTORE_EVENT_RCV_BASE + 1; // 201
    private static final int NSTORE_EVENT_RCV_PRODUCT_INFO = NSTORE_EVENT_RCV_BASE + 2; // 202
    private static final int NSTORE_EVENT_RCV_PAYMENT_COMPLETE = NSTORE_EVENT_RCV_BASE + 3; // 203
    private static final int NSTORE_EVENT_RCV_PAYMENT_CANCELED = NSTORE_EVENT_RCV_BASE + 4; // 204
    private static final int NSTORE_EVENT_RCV_PAYMENT_FAILED = NSTORE_EVENT_RCV_BASE + 5; // 205
    private static final int NSTORE_EVENT_RCV_RECEIPT = NSTORE_EVENT_RCV_BASE + 6; // 206
    
    private static final String NSTORE_REQUEST_PAYMENT_SEQ = "REQ001";
    private static final String NSTORE_REQUEST_PRODUCT_INFOS = "REQ002";
    private static final String NSTORE_REQUEST_PAYMENT = "REQ004";
    private static final String NSTORE_REQUEST_RECEIPT = "REQ005";
    private static final String NSTORE_REQUEST_GET_LICENSES = "REQ007";
    private static final String NSTORE_REQUEST_IS_LOGGEDIN = "REQ008";
    private static final String NSTORE_REQUEST_UNKNOWN = "REQ999";

    /**
     * Key whose JSON array value in a product-info result holds one object per product.
     */
    private static final String NSTORE_VALID_PRODUCT_KEY = "valid";

    /**
     * NIabActivity reads and writes these static fields because it holds no reference to a service
     * instance. Only one listener of each kind can be pending, so a new request replaces an
     * unanswered one.
     */
    private static Context mContext;
    private static IIabCallback.OnInitListener mInitListener;
    private static IIabCallback.OnPurchaseListener mPurchaseListener;
    private static IIabCallback.OnQueryInventoryListener mQueryInventoryListener;

    /**
     * Set by initIabService and cleared when a payment completes or is cancelled.
     */
    private static boolean sInitialized = false;

    private static String sPublicKey;
    private static String sAppCode;
    private static String sIapKey;
    /**
     * Handler created by the most recent NIabActivity; it is null until that activity's onCreate
     * runs.
     */
    private static NStoreEventHandler sEventHandler;

    /**
     * Each construction overwrites the static context, codes and public key that every instance
     * and the activity use.
     */
    public NStoreIabService(Context context, String appCode, String iapKey, String publicKey) {
        mContext = context;
        sAppCode = appCode;
        sPublicKey = publicKey;
        sIapKey = iapKey;
    }

    @Override
    public boolean isIabServiceInitialized() {
        return sInitialized;
    }

    @Override
    public void startIabService(IIabCallback.OnInitListener initListener) {
        // Reports success at once with code 0 and no library call; the real initialization happens
        // each time initIabService starts the activity.
        initListener.success(new IabResult(0, "", mContext));
    }

    /**
     * Starts NIabActivity with INIT set, so its onCreate initializes the library and calls
     * initListener.success, which is where callers send their actual request.
     * FLAG_ACTIVITY_NEW_TASK is required because mContext need not be an Activity.
     */
    public void initIabService(IIabCallback.OnInitListener initListener) {
        Intent intent = new Intent(mContext, NIabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INIT", true);

        Logger.d(TAG + "Init Start Activity");
        mContext.startActivity(intent);
        Logger.d(TAG + "Init End Activity");

        // Storing the listener after startActivity works because startActivity returns before the
        // new activity's onCreate reads mInitListener.
        mInitListener = initListener;
        sInitialized = true;
    }

    @Override
    public void stopIabService(IIabCallback.OnInitListener initListener) {
        // A destroyed NIabActivity has already disposed and cleared the handler.
        if (sEventHandler != null) sEventHandler.dispose();
    }

    @Override
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        // Nothing is requested until the activity exists: the product request goes out only from
        // the init success callback, once sEventHandler has been set.
        initIabService(new IIabCallback.OnInitListener() {

            @Override
            public void success(IabResult result) {
                // Stored before the request is sent, so the product-info response finds the
                // listener waiting.
                mQueryInventoryListener = queryInventoryListener;
                sEventHandler.requestProductInfo(moreSkus);
            }

            @Override
            public void fail(IabResult result) {
                // Replaces the init failure result with code 3 and a fixed message.
                queryInventoryListener.fail(new IabResult(3, "Not Unavailable!!!", mContext));
            }
        });
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, int price, String itemType, IIabCallback.OnPurchaseListener purChasesListener, String extraData) {
        launchPurchaseFlow(sku, price, itemType, purChasesListener, extraData);
    }

    /**
     * The Activity argument of the public overload is dropped; the purchase always runs inside
     * NIabActivity. itemType is not used.
     */
    public void launchPurchaseFlow(final String sku, final int price, String itemType, final IIabCallback.OnPurchaseListener purChasesListener, final String extraData) {
        Logger.d(TAG + "launchPurchaseFlow sku =" + sku);
        initIabService(new IIabCallback.OnInitListener() {

            @Override
            public void success(IabResult result) {
                mPurchaseListener = purChasesListener;

                // The price goes into Message.arg1 and sku with extraData into a two-item list,
                // which the activity unpacks in the same order.
                sEventHandler.requestPurchaseItem(sku, price, extraData);
            }

            @Override
            public void fail(IabResult result) {
                purChasesListener.fail(new IabResult(3, "Not Unavailable!!!", mContext));
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Store results arrive through NIabActivity callbacks, not through onActivityResult.
        return false;
    }

    @Override
    public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener consumeListener) {
    }

    public void consume(IabPurchase itemInfo) {

    }

    /**
     * Library activity that hosts one request: it initializes the session, runs the request sent
     * through its Handler, and finishes after a response or an error.
     */
    public static class NIabActivity extends NIAPActivity {
        private static final String TAG = "[NIabActivity]";

        /**
         * what of the last message the Handler processed; it stays 0 if none came, and onError
         * then notifies no listener.
         */
        private int lastMessage;
        /** The handler this activity made in onCreate. */
        private NStoreEventHandler eventHandler;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Absent extra means false; initIabService always sets it true.
            boolean initialize = getIntent().getBooleanExtra("INIT", false);
            initialize(sAppCode, sIapKey);

            Logger.d(TAG + "NIabActivity is Initlaized!!!");

            // The handler must be published in sEventHandler before the init response below,
            // because the init success callback calls sEventHandler straight away. A Handler
            // created in onCreate is bound to the main looper, so messages sent from
            // NStoreEventHandler's threads run here on the UI thread.
            sEventHandler = eventHandler = new NStoreEventHandler(new Handler() {
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                    case NSTORE_EVENT_REQ_PRODUCT_INFO:
                        ArrayList<String> products = (ArrayList<String>)(msg.obj);
                        requestProducts(products);
                        break;

                    case NSTORE_EVENT_REQ_PURCHASE_ITEM:
                        ArrayList<String> itemInfo = (ArrayList<String>)(msg.obj);
                        // Unpacks the purchase message: list index 0 is the product code, index 1
                        // the developer payload, and arg1 the price.
                        requestPurchaseItem(itemInfo.get(0), msg.arg1, itemInfo.get(1));
                        break;
                    }

                    // Recorded for every message, including ones with no case here such as the
                    // receipt request.
                    lastMessage = msg.what;
                }
            });

            // With INIT set the activity skips the license query and reports init directly;
            // without it the init report comes from onReceivedLicenses.
            if (!initialize) {
                requestAllProductLicenses();
            } else {
                // Already Initialized
                onResponseEvent(NSTORE_EVENT_RCV_INIT, null);
            }
        }

        @Override
        public void onPaymentCompleted(NIAPResult result) {
            printResult("onPaymentCompleted", result);
            // A purchase whose signature fails to verify is reported as code 6, and its success
            // event is never sent.
            if (!verifySignature(result)) {
                Logger.d(TAG + "signature verification failed");
                if (mPurchaseListener != null) {
                    mPurchaseListener.fail(new IabResult(6, "signature verification failed", mContext));
                    mPurchaseListener = null;
                }

                finish();
                return;
            }
            // The success listener is posted, not called directly, so it runs after finish() below
            // has been requested.
            onResponseEvent(NSTORE_EVENT_RCV_PAYMENT_COMPLETE, result);

            finish();
        }

        @Override
        public void onReceivedProductInfos(NIAPResult result) {
            printResult("onReceivedProductInfo", result);

            // The activity finishes once products arrive; its handler is then cleared in onDestroy
            // unless a newer activity has replaced it.
            onResponseEvent(NSTORE_EVENT_RCV_PRODUCT_INFO, result);

            finish();
        }

        @Override
        public void onReceivedPaymentSeq(NIAPResult result) {
            printResult("onReceivedPaymentSeq", result);
        }

        @Override
        public void onReceivedReceipt(NIAPResult result) {
            Logger.d(TAG + "onReceivedReceipt!!!");
            onResponseEvent(NSTORE_EVENT_RCV_RECEIPT, result);

            finish();
        }

        @Override
        public void onPaymentCanceled(NIAPResult result) {
            Logger.d(TAG + "onPaymentCanceled!!!");
            onResponseEvent(NSTORE_EVENT_RCV_PAYMENT_CANCELED, result);

            finish();
        }

        @Override
        public void onReceivedLicenses(NIAPResult result) {
            Logger.d(TAG + "OnReceivedLicenses!!!");
            // The license result is ignored; receiving it only serves as the signal that init has
            // finished.
            onResponseEvent(NSTORE_EVENT_RCV_INIT, null);

            finish();
        }

        @Override
        public void onError(NIAPResult result) {
            Logger.d(TAG + "On Error result =" + result.getResult());

            int rcvMessage = 0;

            // Maps the last request to the matching response id, for example REQ_PURCHASE_ITEM
            // (103) to RCV_PAYMENT_FAILED (205). Any other value leaves rcvMessage 0, and onError
            // then notifies nobody.
            switch (lastMessage) {
            case NSTORE_EVENT_REQ_INIT:
                rcvMessage = NSTORE_EVENT_RCV_INIT;
                break;
            case NSTORE_EVENT_REQ_PRODUCT_INFO:
                rcvMessage = NSTORE_EVENT_RCV_PRODUCT_INFO;
                break;
            case NSTORE_EVENT_REQ_PURCHASE_ITEM:
                rcvMessage = NSTORE_EVENT_RCV_PAYMENT_FAILED;
                break;
            }

            NStoreIabService.onError(rcvMessage, result);

            finish();
        }

        @Override
        protected void onStop() {
            super.onStop();

            Logger.d(TAG + "onStop");
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();

            Logger.d(TAG + "onDestroy");

            // Clears the shared handler with the activity, unless a newer NIabActivity has already
            // made its own in onCreate.
            if (sEventHandler != null && sEventHandler == eventHandler)
            {
                sEventHandler.dispose();
                sEventHandler = null;
            }
        }

        /**
         * Thin wrappers that call the library's request methods from the Handler.
         */
        public void requestProducts(ArrayList<String> productCodes) {
            requestProductInfos(productCodes);
        }

        public void requestPurchaseItem(String productCode, int price, String payload) {
            requestPayment(productCode, price, payload);
        }

        @Override
        public void requestReceipt(String productCode) {
            super.requestReceipt(productCode);
        }

        /**
         * Reads the signature from the "signature" field of the extra value JSON and checks it
         * against the raw result string with the public key. It returns false if the JSON does not
         * parse or the signature is empty.
         */
        private boolean verifySignature(NIAPResult resultData) {

            boolean verified = false;

            final String json = resultData.getResult();
            String signature = null;

            try {
                JSONObject object = new JSONObject(resultData.getExtraValue());
                signature = object.getString("signature");
            } catch (JSONException e) {
                Logger.d(TAG + "error has occred while parsing json!");
                return verified;
            }

            if (TextUtils.isEmpty(signature)) {
                Logger.d(TAG + "empty signature data");
                return verified;
            }

            // The verified text is getResult() exactly as received, the same string later passed
            // to IabPurchase.
            verified = AppstoreSecurity.verify(sPublicKey, json, signature);

            return verified;
        }

        private void printResult(String tag, NIAPResult result) {
            if (result != null) {
                String lineSep = "\n";

                String requestTag = "[ " + tag + " ]";
                String requestType = "Request Type : " + result.getRequestType().getDesc();
                String resultDetail = "Result Detail : " + result.getResult();
                String extraValue = "Extra Value : " + result.getExtraValue();

                Logger.d(TAG + requestTag + lineSep + requestType + lineSep + resultDetail + lineSep + extraValue);
            }
        }
    }

    /**
     * Converts a library error JSON holding "code" and "message" into an IabResult and fails the
     * listener chosen by message. A result that does not parse gets the code ERS999 and the
     * message "unknown error has occurred".
     */
    public static void onError (int message, NIAPResult result) {
        String strErrorCode = "";
        String errorMessage = "";
        int errorNum = 0;

        if (result != null) {
            result.getRequestType().getCode();

            try {
                errorMessage = "unknown error has occurred";
                JSONObject object = new JSONObject(result.getResult());
                strErrorCode = object.getString("code");
                errorMessage = object.getString("message");
            } catch (Exception e) {
                strErrorCode = "ERS999";
            }
        }

        // Everything after the first three characters is read as a decimal number, so "ERS999"
        // gives 999.
        errorNum = Integer.valueOf(strErrorCode.substring(3)).intValue();
        IabResult result2 = null;
        // 99 and 999 become code 6 whatever the prefix, including the parse fallback.
        if (errorNum == 99 || errorNum == 999) {
            result2 = new IabResult(6, errorMessage, mContext);
        } else {
            // Prefix groups map chosen numbers to negative codes; for example "ERA006" gives
            // errorNum 6, reaches the ERA branch and becomes -3006. Unlisted numbers pass through
            // unchanged, so "ERV020" gives 20.
            if (strErrorCode.contains("ERV")) {
                if (errorNum == 10) {
                    result2 = new IabResult(-3010, errorMessage, mContext);
                } else if (errorNum == 30) {
                    result2 = new IabResult(-3030, errorMessage, mContext);
                } else if (errorNum == 40) {
                    result2 = new IabResult(-3040, errorMessage, mContext);
                } else if (errorNum == 70) {
                    result2 = new IabResult(-3070, errorMessage, mContext);
                } else {
                    result2 = new IabResult(errorNum, errorMessage, mContext);
                }
            } else if (strErrorCode.contains("ERS")) {
                if (errorNum == 9) {
                    result2 = new IabResult(-3109, errorMessage, mContext);
                } else {
                    result2 = new IabResult(errorNum, errorMessage, mContext);    
                }
            } else if (strErrorCode.contains("ERA")) {
                if (errorNum == 5) {
                    result2 = new IabResult(-3005, errorMessage, mContext);
                } else if (errorNum == 6) {
                    result2 = new IabResult(-3006, errorMessage, mContext);
                } else {
                    result2 = new IabResult(errorNum, errorMessage, mContext);
                }
            } else {
                //Error Default
                result2 = new IabResult(errorNum, errorMessage, mContext);
            }
        }

        // Each listener is failed once and then cleared, so a later error for the same kind finds
        // null and is dropped.
        switch (message) {
        case NSTORE_EVENT_RCV_INIT:
            if (mInitListener != null) {
                mInitListener.fail(result2);
                mInitListener = null;
            }
            break;
        case NSTORE_EVENT_RCV_PRODUCT_INFO:
            if (mQueryInventoryListener != null) {
                mQueryInventoryListener.fail(result2);
                mQueryInventoryListener = null;
            }
            break;
        case NSTORE_EVENT_RCV_PAYMENT_FAILED:
            if (mPurchaseListener != null) {
                mPurchaseListener.fail(result2);
                mPurchaseListener = null;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Delivers a successful library response to the listener that matches message. Init is
     * reported synchronously; the others are posted to the calling thread's looper.
     */
    public static void onResponseEvent (int message, NIAPResult result) {
        // new Handler() binds to the current thread's looper, which is the main thread for the
        // activity callbacks that call this.
        Handler mHandler = new Handler();

        if (message == NSTORE_EVENT_RCV_INIT) {
            if (mInitListener != null) {
                // Runs synchronously, so a caller's success code, such as sending the product
                // request, runs inside onCreate.
                mInitListener.success(new IabResult(0, "", mContext));
                mInitListener = null;
            }
        } else if (message == NSTORE_EVENT_RCV_PRODUCT_INFO) {
            final IabInventory t = new IabInventory();
            IabPurchase purchase;
            
            try {
                String signature = result.getExtraValue();
                // The extra value is used as the signature for every product, and each object in
                // the "valid" array becomes one IabPurchase built from its own JSON text.
                String inventoryInfo = result.getValueFromJsonResult(NSTORE_VALID_PRODUCT_KEY);
                JSONArray array = new JSONArray(inventoryInfo);

                for (int ii = 0; ii < array.length(); ii++){
                    JSONObject jj = array.getJSONObject(ii);
                    String original = jj.toString();
                    purchase = new IabPurchase(original, signature);
                    t.addPurchase(purchase);
                }
            } catch (JSONException e) {
            }

            // A JSONException stops the loop, but the inventory built so far is still delivered,
            // and it may be empty.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mQueryInventoryListener != null) {
                        mQueryInventoryListener.success(t);
                        mQueryInventoryListener = null;
                    }
                }
            });
        } else if (message == NSTORE_EVENT_RCV_PAYMENT_CANCELED) {
            // Cancelling resets the initialized flag, so isIabServiceInitialized returns false
            // until the next request.
            sInitialized = false;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPurchaseListener != null) {
                        mPurchaseListener.cancelled(null);
                        mPurchaseListener = null;
                    }
                }
            });
        } else if (message == NSTORE_EVENT_RCV_PAYMENT_COMPLETE) {
            String signature = result.getExtraValue();
            String original_json = result.getResult();

            IabPurchase purchase = null;
            try {
                // If the result JSON fails to parse, purchase stays null and the listener receives
                // null.
                purchase = new IabPurchase(original_json, signature);
            } catch (JSONException e) {
            }

            final IabPurchase t = purchase;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPurchaseListener != null) {
                        mPurchaseListener.success(t);
                        mPurchaseListener = null;
                    }
                }
            });

            sInitialized = false;
        }
    }

    @Override
    public void callThirdpartyAPI(Activity currentActivity) {
        // Asks the library for the CPA goal benefit tied to sAppCode. All three callbacks are
        // empty, so the outcome is not reported.
        NIAPCPAManager.getInstance().provideCPAGoalBenefit(mContext, sAppCode,
                new CPACommonEventListener() {
                    @Override
                    public void onSuccess(Bundle result) {
                    }

                    @Override
                    public void onError(CPAErrorResult errorResult) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Sends request messages to the activity's Handler. Each call sends from a new thread, and the
     * Handler delivers the message on its own looper.
     */
    public static class NStoreEventHandler {
        private static final String TAG = "[NStoreEventHandler]";

        private Handler eventHandler;

        public NStoreEventHandler(Handler handler) {
            Logger.d(TAG + "Constructor NStoreEventHandler!!!");
            eventHandler = handler;
        }

        /**
         * The caller's list is put in msg.obj as it is, and the activity casts it to ArrayList.
         */
        public void requestProductInfo(final List<String> skus) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = eventHandler.obtainMessage();
                    msg.what = NSTORE_EVENT_REQ_PRODUCT_INFO;
                    msg.obj = skus;

                    eventHandler.sendMessage(msg);
                }
            }.start();
        }

        public void requestPurchaseItem(final String itemId, final int price, final String developerPayload) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = eventHandler.obtainMessage();
                    msg.what = NSTORE_EVENT_REQ_PURCHASE_ITEM;
                    msg.arg1 = price;

                    // Order matters: the activity reads index 0 as the product code and index 1 as
                    // the payload.
                    ArrayList<String> itemInfo = new ArrayList<String>();
                    itemInfo.add(itemId);
                    itemInfo.add(developerPayload);

                    msg.obj = itemInfo;
                    eventHandler.sendMessage(msg);
                }
            }.start();
        }

        /**
         * Sends REQ_RECEIPT_INFO (104), which the activity's switch has no case for, so the only
         * effect is that lastMessage is updated.
         */
        public void requestReceipt(final String productCode) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = eventHandler.obtainMessage();
                    msg.what = NSTORE_EVENT_REQ_RECEIPT_INFO;
                    msg.obj = productCode;

                    eventHandler.sendMessage(msg);
                }
            }.start();
        }

        /**
         * Only drops the Handler reference; clearing sEventHandler is left to
         * NIabActivity.onDestroy.
         */
        public void dispose() {
            eventHandler = null;
        }
    }
}
