/*
 * Runs Alipay purchases behind the billing service interface. startIabService optionally switches
 * to the sandbox environment and creates a main-looper Handler. launchPurchaseFlow signs the
 * order, runs PayTask on a new thread and posts the result to that Handler. The Handler then turns
 * the result into an IabPurchase or an IabResult for the listener carried inside the message. The
 * Handler also serves as the initialized flag, so startIabService must run before any purchase.
 * Inventory queries return a new IabInventory, handleActivityResult returns false, and stop and
 * consume do nothing.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.billing.alipayutil.AlipayOrderInfo;
import com.galvano.platform.billing.alipayutil.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

class AlipayIabService implements IIabService {

    private static final String TAG = "[AlipayIabService] ";
    private Activity mActivity = null;
    /**
     * A value of 1 switches Alipay to its sandbox environment when the service starts.
     */
    private int mInAppMode;
    private String mAppId;
    private String mPrivateKey;
    private String mCallbackUrl;

    /**
     * Stays null until startIabService runs, and both the initialized check and the payment thread
     * depend on it.
     */
    private Handler mHandler = null;

    AlipayIabService(Activity activity, int inAppMode, String appId, String privateKey, String callbackUrl) {
        mActivity = activity;
        mInAppMode = inAppMode;
        mAppId = appId;
        mPrivateKey = privateKey;
        mCallbackUrl = callbackUrl;

        JoypleLogger.d(TAG + "mAppId : " + mAppId);
        JoypleLogger.d(TAG + "mCallbackUrl : " + mCallbackUrl);
    }

    @Override
    public boolean isIabServiceInitialized() {
        // This is true only once startIabService has created the Handler.
        if (mHandler != null)
            return true;
        else
            return false;
    }

    @Override
    public void startIabService(final IIabCallback.OnInitListener initListener) {
        if (mInAppMode == 1) {
            JoypleLogger.d(TAG + "Alipay SandBox Mode");
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        // Bound to the main looper, so the listener callbacks run on the UI thread rather than on
        // the payment thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The cast holds because launchPurchaseFlow posts only PayResult objects to this
                // Handler.
                PayResult resultInfo = (PayResult) msg.obj;
                JoypleLogger.d(TAG + "resultInfo : " + resultInfo.toString());
                if (resultInfo.isSuccess()) {
                    try {
                        IabPurchase purchase = new IabPurchase(resultInfo);
                        if (resultInfo.getPurchaseListener() != null)
                            resultInfo.getPurchaseListener().success(purchase);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (resultInfo.getPurchaseListener() != null) {
                        // The failure carries Alipay's result status and memo from the payment
                        // result.
                        resultInfo.getPurchaseListener().fail(new IabResult(resultInfo.getResultStatus(), resultInfo.getMemo(), mActivity));
                    }
                }
            }
        };
        // Initialization reports success with code 0 right away; no network call is made.
        initListener.success(new IabResult(0, "", mActivity));
    }

    @Override
    public void stopIabService() {
    }

    @Override
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        queryInventoryListener.success(new IabInventory());
    }

    @Override
    public void launchPurchaseFlow(Activity activity, final JoypleInAppItem item, final String sendOrderInfo, final IIabCallback.OnPurchaseListener purChasesListener) {

        // The order is built from the app ID, the callback URL, the caller's order string and the
        // item's name and price.
        AlipayOrderInfo info = new AlipayOrderInfo.Builder(mAppId, mCallbackUrl, sendOrderInfo, item.getName(), item.getPrice()).build();
        final String orderInfo = info.getOrderInfo(mPrivateKey);
        // An empty signed order string fails the purchase with code 4000, and no payment thread is
        // started.
        if (TextUtils.isEmpty(orderInfo)) {
            purChasesListener.fail(new IabResult(4000, "privateKey is null or empty, ", mActivity));
        } else {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // PayTask is given the stored mActivity, not the activity passed to this
                    // method.
                    PayTask alipay = new PayTask(mActivity);
                    // payV2 runs on this worker thread. The second argument, true, shows the SDK's
                    // loading indicator.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    // The item and listener travel with the result, so the shared Handler can
                    // reach the right caller.
                    msg.obj =  new PayResult(item, result, purChasesListener);
                    // This assumes startIabService has already set mHandler.
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener consumeListener) {
    }
}
