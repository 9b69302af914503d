/*
 * Connects the IIabService interface to the IapPlugin billing library, so that callers can
 * initialise billing, query the product list, buy an item and consume purchases. Every public
 * operation first calls startIabService, which gets a plugin on the UI thread and stores it in a
 * static field; only then does the operation build and send its request. Inventory queries and
 * consumes share onestoreSendCommand, which builds a JSON command from the shared mProductIds
 * array and reports results to the static mQueryInventoryListener. That listener is set only in
 * queryInventoryAsync. Purchases go through onestoreSendPayment and report to the listener the
 * caller passes in. Plugin errors and non-success result codes are turned into IabResult codes,
 * and local failures use codes in the -2000 range.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.tstoreutil.helper.CommandBuilder;
import com.galvano.platform.billing.tstoreutil.helper.ConverterFactory;
import com.galvano.platform.billing.tstoreutil.helper.ParamsBuilder;
import com.galvano.platform.billing.tstoreutil.pdu.Command;
import com.galvano.platform.billing.tstoreutil.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.ArrayList;
import java.util.List;

class OneStoreIabService implements IIabService {

    private static final String TAG = "[OneStoreIabService] ";
    private final Activity mActivity;
    private final String mAppId;
    /**
     * The plugin is static, so every instance of this class shares it. isIabServiceInitialized
     * tests it, and stopIabService exits it and clears it to null.
     */
    private static IapPlugin mIapPlugin = null;
    private String mRequestId;
    private int sendPaymentResCode;
    private String sendPaymentResMsg;
    /**
     * Written by both command callbacks and also by the payment onError path, so it holds the last
     * code mapped by any of them.
     */
    private int sendCommandResCode;
    private String sendCommandResMsg;
    /**
     * Static and set only when queryInventoryAsync finishes initialising. onestoreSendCommand
     * reports its outcomes here, even when consume started the command.
     */
    private static IIabCallback.OnQueryInventoryListener mQueryInventoryListener;
    /**
     * Compared as a string with response.result.code. Any other value counts as a failure and is
     * parsed as an integer.
     */
    private final String RESPONSE_SUCCESS_CODE = "0000";
    /**
     * Rebuilt on each successful request_product_info response. Other successful commands report
     * whatever value it still holds.
     */
    private IabInventory iabInventory;
    private IabPurchase paymentPurchase;
    /**
     * Set only by a successful change_product_properties response, built from the first product it
     * returns.
     */
    private IabPurchase consumePurchase;
    private CommandBuilder mBuilder = new CommandBuilder();
    /**
     * Filled by queryInventoryAsync or consume just before a command is sent.
     * makeCommandRequestParams reads it for the purchase-history, change-properties and
     * purchasability commands, but not for product info.
     */
    private String[] mProductIds;
    /**
     * An instance flag. The plugin it stands for is static, so a new instance starts with false
     * even when a plugin already exists.
     */
    private boolean sInitialized;
    private final String COMMAND_METHOD_REQUEST_PRODUCT_INFO = "request_product_info";
    private final String COMMAND_METHOD_REQUEST_PURCHASE_HISTORY = "request_purchase_history";
    private final String COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES = "change_product_properties";
    private final String COMMAND_METHOD_CHECK_PURCHASABILITY = "check_purchasability";
    private final String COMMAND_ACTION_CANCEL_SUBSCRIPTION = "cancel_subscription";
    private final String COMMAND_ACTION_SUBTRACT_POINTS = "subtract_points";

    /**
     * The activity supplies the UI thread for plugin creation and the context for every IabResult.
     * The app id goes into every payment and command request.
     */
    OneStoreIabService(final Activity activity, final String appId) {
        mActivity = activity;
        mAppId = appId;
    }

    /**
     * Tests the static plugin rather than sInitialized, so a plugin made by another instance also
     * counts as initialised.
     */
    @Override
    public boolean isIabServiceInitialized() {
        JoypleLogger.d(TAG + "isIabServiceInitialized : " + (mIapPlugin != null));
        return mIapPlugin != null;
    }

    /**
     * When already initialised, success is called at once on the caller's thread. Otherwise the
     * plugin is fetched inside runOnUiThread, and the listener runs later on the UI thread with
     * code 0 on success or code 6 on failure.
     */
    @Override
    public void startIabService(final IIabCallback.OnInitListener initListener) {
        JoypleLogger.d(TAG + " : startIabService : sInitialized : " + sInitialized);

        if (sInitialized) {
            initListener.success(new IabResult(0, "", mActivity));
        } else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mIapPlugin = IapPlugin.getPlugin(mActivity, getIabPluginMode());
                    JoypleLogger.d(TAG + "startIabService : mIapPlugin : " + mIapPlugin);
                    if (mIapPlugin == null) {
                        initListener.fail(new IabResult(6,
                                "BILLING_RESPONSE_RESULT_ERROR", mActivity));
                        // The flag is updated only after the listener has run. A listener that
                        // calls startIabService again still sees the old value and fetches the
                        // plugin again.
                        sInitialized = false;
                    } else {
                        initListener.success(new IabResult(0, "", mActivity));
                        sInitialized = true;
                    }
                }
            });
        }
    }

    /**
     * Exits the shared plugin and nulls it, and resets the flag, so the next startIabService
     * fetches a fresh plugin instead of calling success straight away.
     */
    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "stopIabService : sInitialized : " + sInitialized);
        if (mIapPlugin != null) {
            mIapPlugin.exit();
            mIapPlugin = null;
        }
        sInitialized = false;
    }

    @Override
    public void queryInventoryAsync(
            final boolean querySkuDetails,
            final List<String> moreSkus,
            final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        // Runs only after initialisation. moreSkus must not be null, because success calls size()
        // on it. The inventory arrives later through mQueryInventoryListener, not from this call.
        startIabService(new IIabCallback.OnInitListener() {

            @Override
            public void success(IabResult result) {
                // The listener is stored before the command is sent, because the command callbacks
                // reach the caller only through this static field.
                mQueryInventoryListener = queryInventoryListener;
                JoypleLogger.d(TAG + "queryInventoryAsync success : IabResult :" + result);
                // Copies the SKU list into the shared array, so ["a","b"] becomes a two-element
                // mProductIds. The product info request itself is built from the app id only.
                int count = moreSkus.size();
                mProductIds = new String[count];
                for (int i = 0; i < count; i++) {
                    mProductIds[i] = moreSkus.get(i);
                }
                JoypleLogger.d(TAG + " queryInventoryAsync success : mProductIds :" + mProductIds);
                onestoreSendCommand(COMMAND_METHOD_REQUEST_PRODUCT_INFO, "");
            }

            @Override
            public void fail(IabResult result) {
                JoypleLogger.d(TAG + "queryInventoryAsync fail : IabResult :" + result);
                // Any init failure reaches the caller as code 3, whatever code init reported.
                queryInventoryListener.fail(new IabResult(3,
                        "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
            }
        });
    }

    @Override
    public void launchPurchaseFlow(
            final Activity activity,
            final JoypleInAppItem item,
            final String extraData,
            final IIabCallback.OnPurchaseListener purChasesListener) {

        // Passes the item's product id and type to the private overload, with the extra data moved
        // to the last argument.
        launchPurchaseFlow(item.getProductId(), item.getItemType(), purChasesListener, extraData);
    }

    private void launchPurchaseFlow(final String sku,
                                    final String itemType,
                                    final IIabCallback.OnPurchaseListener purChasesListener,
                                    final String extraData) {
        JoypleLogger.d(TAG + "launchPurchaseFlow sku =" + sku);
        JoypleLogger.d(TAG + "launchPurchaseFlow extraData =" + extraData);

        startIabService(new IIabCallback.OnInitListener() {

            @Override
            public void success(IabResult result) {
                // The payment result arrives asynchronously through the callbacks in
                // onestoreSendPayment. The code logged right after this call comes from an earlier
                // response, if any.
                onestoreSendPayment(sku, itemType, extraData, result, purChasesListener);
                JoypleLogger.d(TAG + "launchPurchaseFlow sendPaymentResCode =" + sendPaymentResCode);
            }

            @Override
            public void fail(IabResult result) {
                // As in the inventory query, an init failure is always reported as code 3.
                purChasesListener.fail(new IabResult(3,
                        "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
            }
        });
    }

    /**
     * Payments report through plugin callbacks rather than activity results, so this never claims
     * a request code.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(IabPurchase itemInfo) {

    }

    @Override
    public void consume(final List<IabPurchase> skus, final IIabCallback.OnConsumeListener consumeListener) {
        // Copies the product ids of the purchases into mProductIds and sends
        // change_product_properties with the subtract_points action. skus must not be null.
        startIabService(new IIabCallback.OnInitListener() {

            @Override
            public void success(IabResult result) {
                JoypleLogger.d(TAG + " consume success : IabResult :" + result);
                int count = skus.size();
                mProductIds = new String[count];
                for (int i = 0; i < count; i++) {
                    mProductIds[i] = skus.get(i).getProductId();
                }
                JoypleLogger.d(TAG + " consume success : mProductIds :" + mProductIds);
                onestoreSendCommand(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES, COMMAND_ACTION_SUBTRACT_POINTS);
                // The consume listener is called as soon as the command has been sent. It gets
                // whatever consumePurchase holds at that moment, together with the init result,
                // not the command's own response.
                ArrayList<IabPurchase> purchaseList = new ArrayList<>();
                purchaseList.add(consumePurchase);
                ArrayList<IabResult> results = new ArrayList<>();
                results.add(result);
                consumeListener.OnConsumeFinishedListener(purchaseList, results);
            }

            @Override
            public void fail(IabResult result) {
                JoypleLogger.d(TAG + " consume fail : IabResult :" + result);
                ArrayList<IabResult> results = new ArrayList<>();
                results.add(result);
                // On init failure the purchase list passed on is null and the results list holds
                // only the init result.
                consumeListener.OnConsumeFinishedListener(null, results);
            }
        });
    }

    public void callThirdpartyAPI(Activity activity) {

    }

    private String getIabPluginMode() {
        // The plugin mode follows Galvano.isOneStoreIapReleaseMode(): "release" when it is true,
        // otherwise "development".
        return Galvano.isOneStoreIapReleaseMode() ? "release" : "development";
    }

    /**
     * Builds payment parameters in which every key is present. A null or empty product name, tid
     * or bpinfo is stored as "", so a null bpinfo still yields a bpinfo entry.
     */
    private String makePaymentRequestParams(
            String productId, String productName, String tid, String bpinfo) {

        ParamsBuilder pb = new ParamsBuilder();
        pb.put("appid", mAppId)
                .put("product_id", productId);
        if (!TextUtils.isEmpty(productName)) {
            pb.put("product_name", productName);
        } else {
            pb.put("product_name", "");
        }
        if (!TextUtils.isEmpty(tid)) {
            pb.put("tid", tid);
        } else {
            pb.put("tid", "");
        }
        if (!TextUtils.isEmpty(bpinfo)) {
            pb.put("bpinfo", bpinfo);
        } else {
            pb.put("bpinfo", "");
        }

        return pb.build();
    }

    /**
     * Chooses the builder call by comparing the method name with each Command's method() string.
     * Unknown names return null. The action is used only for change_product_properties, and
     * product info needs only the app id.
     */
    private String makeCommandRequestParams(final String mMethodParam, final String mActionParam) {
        if (Command.request_product_info.method().equals(mMethodParam)) {
            return mBuilder.requestProductInfo(mAppId);
        }
        if (Command.request_purchase_history.method().equals(mMethodParam)) {
            return mBuilder.requestPurchaseHistory(mAppId, mProductIds);
        }
        if (Command.change_product_properties.method().equals(mMethodParam)) {
            return mBuilder.chnageProductProperties(mAppId, mActionParam, mProductIds);
        }
        if (Command.check_purchasability.method().equals(mMethodParam)) {
            return mBuilder.checkPurchasability(mAppId, mProductIds);
        }
        return null;
    }

    /**
     * Called only from an init success callback, which is where the plugin dereferenced below gets
     * set. The extra data is sent as the tid and stored in the resulting purchase.
     */
    private void onestoreSendPayment(final String sku,
                                     String itemType,
                                     final String extraData,
                                     IabResult result,
                                     final IIabCallback.OnPurchaseListener purChasesListener) {

        PaymentParams params = new PaymentParams.Builder(mAppId, sku).addTid(extraData).build();
        // This local hides the field of the same name. Its value decides whether the -2013 failure
        // below is reported.
        final String mRequestId = mIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse data) {
                // A missing response, or a content length of zero or less, is reported as -2011
                // before any parsing is tried.
                if (data == null || data.getContentLength() <= 0) {
                    JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                    purChasesListener.fail(new IabResult(-2011,
                            "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                } else {
                    // Content that cannot be converted yields null, which is reported as -2012.
                    Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
                    if (response == null) {
                        JoypleLogger.d(TAG + " launchPurchaseFlow : invaild response data");
                        purChasesListener.fail(new IabResult(-2012,
                                "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                    } else {
                        if (response.result.code.equals(RESPONSE_SUCCESS_CODE)) {
                            JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.txid : " + response.result.txid);
                            JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.receipt : " + response.result.receipt);

                            // The purchase is built from the first product entry, so a successful
                            // response must carry at least one product. The response identifier,
                            // txid and receipt go into the purchase alongside the extra data.
                            paymentPurchase = new IabPurchase(
                                    response.result.product.get(0).kind, response.result.product.get(0).id,
                                    response.identifier, response.result.txid, response.result.receipt, extraData);
                            JoypleLogger.d(TAG + " onestoreSendPayment onResponse: sendPaymentResCode : " + sendPaymentResCode);
                            purChasesListener.success(paymentPurchase);
                        } else {
                            JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.code : " + response.result.code);
                            // Non-success codes are parsed as integers, so a non-numeric code
                            // would throw here instead of reaching the listener.
                            sendPaymentResCode = Integer.parseInt(response.result.code);
                            sendPaymentResMsg = response.result.message;

                            // OneStore code 9100 is reported as result code 1
                            if (sendPaymentResCode == 9100) {
                                sendPaymentResCode = 1;
                            }

                            purChasesListener.fail(new IabResult(sendPaymentResCode, sendPaymentResMsg, mActivity));
                        }
                    }
                }
            }

            // The plugin's error code is shifted before it is reported. For example, "-3" becomes
            // 2197 and "-10" becomes 1990; both fall outside the window below, so the caller gets
            // -2000. "-4011" becomes -2011 and is passed through unchanged.
            @Override
            public void onError(String identifier, String code, String msg) {
                JoypleLogger.d(TAG + " launchPurchaseFlow onError() identifier:" + identifier + " code:" + code + " msg:" + msg);
                sendCommandResCode = Integer.parseInt(code);
                if ((sendCommandResCode <= -1) && (sendCommandResCode > -7)) {
                    sendCommandResCode = sendCommandResCode + 2200;
                } else if (sendCommandResCode < -6) {
                    sendCommandResCode = sendCommandResCode + 2000;
                }
                sendPaymentResMsg = msg;

                if ((sendCommandResCode > -2207) && (sendCommandResCode < -2000)) {
                    purChasesListener.fail(new IabResult(sendCommandResCode, sendPaymentResMsg, mActivity));
                } else {
                    purChasesListener.fail(new IabResult(-2000, sendPaymentResMsg, mActivity));
                }
            }
        }, params);
        // When the plugin returns no request id, the caller is told -2013 at once, on top of
        // anything the callbacks may report.
        if (mRequestId == null) {
            JoypleLogger.d(TAG + " launchPurchaseFlow Bundle req null");
            purChasesListener.fail(new IabResult(-2013,
                    "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
        } else {
            JoypleLogger.d(TAG + " launchPurchaseFlow mRequestId : " + mRequestId);
        }
    }

    /**
     * Sends a command and reports every result to mQueryInventoryListener. That listener must
     * already have been set by queryInventoryAsync, or the failure paths have no target.
     */
    private void onestoreSendCommand(final String mMethodParam, final String mActionParam) {
        String json = makeCommandRequestParams(mMethodParam, mActionParam);
        JoypleLogger.d(TAG + " onestoreSendCommand : json :" + json);

        if (mIapPlugin == null) {
            mQueryInventoryListener.fail(new IabResult(-2000,
                    "ONESTORE_DEFAULT_ERROR(IapPlugin null)", mActivity));
        } else {
            Bundle req = mIapPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
                @Override
                public void onResponse(IapResponse data) {
                    // Only a missing response or a content length of exactly zero counts as empty
                    // here. That case is reported as -2011.
                    if (data == null || data.getContentLength() == 0L) {
                        JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                        sendCommandResCode = -2011;
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                                "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                    } else {
                        Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
                        if (response == null) {
                            JoypleLogger.d(TAG + " onestoreSendCommand : invaild response data");
                            sendCommandResCode = -2012;
                            mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                                    "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                        } else {
                            if (response.result.code.equals(RESPONSE_SUCCESS_CODE)) {
                                // For product info, only products with validity 0 and kind
                                // "consumable" are kept, and each price is turned into a string; a
                                // price of 1000 becomes "1000".
                                if (mMethodParam.equals(COMMAND_METHOD_REQUEST_PRODUCT_INFO)) {
                                    iabInventory = new IabInventory();
                                    for (Response.Product product : response.result.product) {
                                        if (product.validity == 0 && "consumable".equals(product.kind)) {
                                            IabSkuDetails iabSkuDetail = new IabSkuDetails(
                                                    product.type, product.id, product.name,
                                                    product.kind, "" + product.price, product.validity);
                                            iabInventory.addSkuDetails(iabSkuDetail);
                                        }
                                    }
                                } else if (mMethodParam.equals(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES)) {
                                    consumePurchase = new IabPurchase(
                                            response.result.product.get(0).kind, response.result.product.get(0).id,
                                            "", "", "", "");
                                    // A change-properties success only records consumePurchase and
                                    // returns, without notifying mQueryInventoryListener.
                                    return;
                                }
                                // Any other success reports the inventory. For purchase history or
                                // purchasability, that is whatever the last product info response
                                // left, or -2000 if there has been none.
                                sendCommandResCode = 1;
                                sendCommandResMsg = response.result.message;
                                if (iabInventory == null) {
                                    mQueryInventoryListener.fail(new IabResult(-2000,
                                            "ONESTORE_DEFAULT_ERROR", mActivity));
                                } else {
                                    JoypleLogger.d(TAG + " onestoreSendCommand queryInventoryAsync success : sendCommandResCode :" + sendCommandResCode);
                                    JoypleLogger.d(TAG + " onestoreSendCommand success json data ::" + data.getContentToString());
                                    mQueryInventoryListener.success(iabInventory);
                                }
                            } else {
                                JoypleLogger.d(TAG + " onestoreSendCommand : response.result.code : " + response.result.code);
                                // As with payments, a non-numeric failure code would throw at this
                                // parse.
                                sendCommandResCode = Integer.parseInt(response.result.code);
                                sendCommandResMsg = response.result.message;
                                mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
                            }
                        }
                    }
                }

                // Codes from -6 to -1 are shifted by 2200 and all others by 2000. For example,
                // "-4013" becomes -2013 and gets the bundle-null message, while "-11" becomes 1989
                // and keeps the plugin's message.
                @Override
                public void onError(String identifier, String code, String msg) {
                    JoypleLogger.d(TAG + " onestoreSendCommand : error : onError() identifier:" + identifier + " code:" + code + " msg:" + msg);
                    sendCommandResCode = Integer.parseInt(code);
                    if ((sendCommandResCode <= -1) && (sendCommandResCode > -7)) {
                        sendCommandResCode = sendCommandResCode + 2200;
                    } else {
                        sendCommandResCode = sendCommandResCode + 2000;
                    }
                    sendCommandResMsg = msg;

                    if (sendCommandResCode == -2011) {
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                                "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                    } else if (sendCommandResCode == -2012) {
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                                "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                    } else if (sendCommandResCode == -2013) {
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                                "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
                    } else if (sendCommandResCode == -2014) {
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                                "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
                    } else {
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
                    }
                }
            });
            // A null bundle is reported as -2013, and a bundle with a missing or empty "req.id" as
            // -2014. Both are reported right away rather than through the callbacks.
            if (req == null) {
                JoypleLogger.d(TAG + " onestoreSendCommand : req == null");
                sendCommandResCode = -2013;
                mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                        "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
            } else {
                String mRequestId = req.getString("req.id");
                if (mRequestId == null || mRequestId.length() == 0) {
                    JoypleLogger.d(TAG + " onestoreSendCommand : id null");
                    sendCommandResCode = -2014;
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode,
                            "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
                } else {
                    JoypleLogger.d(TAG + " onestoreSendCommand : mRequestId :" + mRequestId);
                    JoypleLogger.d(TAG + " onestoreSendCommand : resCodeStr :" + req.get("req.rescode"));
                    JoypleLogger.d(TAG + " onestoreSendCommand : ResMsg :" + req.getString("req.resmsg"));
                }
            }
        }
    }
}
