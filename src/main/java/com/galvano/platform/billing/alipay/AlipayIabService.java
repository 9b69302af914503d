/*
 * Connects the platform billing interface to the Alipay SDK for one-shot payments. The constructor
 * reads the app id, signing key, callback URL and sandbox flag from the config JSON.
 * startIabService must run next, because it creates the main-thread Handler that
 * launchPurchaseFlow depends on. A purchase signs an order string, runs the blocking Alipay call
 * on a new thread and posts a PayResult to that Handler, which then calls the listener on the main
 * thread. Inventory queries return empty inventories, and consume, stop and the lifecycle hooks do
 * nothing.
 */
package com.galvano.platform.billing.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CryptUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayIabService implements IIabService {
    private final static String TAG = "[AlipayIabService] ";

    /**
     * Holds the decrypted app id, and mPrivateKey holds the decrypted signing key. If deCrypt
     * throws, the catch only logs, so both keep the raw config strings.
     */
    private String mAppId;
    private String mPrivateKey;
    private String mCallbackUrl;
    private int mInAppMode;

    private Activity mActivity = null;

    /**
     * Created in startIabService and bound to the main looper. It is what isIabServiceInitialized
     * tests, and the payment thread posts every result through it.
     */
    private Handler mHandler = null;

    public AlipayIabService(Activity activity, JSONObject obj) {
        this.mActivity = activity;

        this.mInAppMode = obj.optInt("service_status");
        this.mCallbackUrl = obj.optString("callbackurl");
        this.mAppId = obj.optString("appid");
        this.mPrivateKey = obj.optString("appsecret");

        try {
            mAppId = CryptUtil.deCrypt(mAppId, Galvano.getClientSecret());
            mPrivateKey = CryptUtil.deCrypt(mPrivateKey, Galvano.getClientSecret());
        } catch (Exception e) {
            JoypleLogger.d(TAG + "exception: " + e);
        }

        JoypleLogger.d(TAG + "mAppId : " + mAppId);
        JoypleLogger.d(TAG + "mCallbackUrl : " + mCallbackUrl);
    }

    @Override
    public boolean isIabServiceInitialized() {
        return (mHandler != null) ? true : false;
    }

    @Override
    public void startIabService(final IIabCallback.OnInitListener initListener) {
        // 결제 샌드 박스로 처리.
        if (mInAppMode == 1) {
            JoypleLogger.d(TAG + "Alipay SandBox Mode");
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread. Each message carries its own PayResult, listener
                // included, so several purchases in flight each report to the listener that
                // started them.
                PayResult payResult = (PayResult) msg.obj;

                JoypleLogger.d(TAG + "resultInfo : " + payResult.toString());

                // On success the purchase is built from the PayResult; if that throws
                // JSONException, only the stack trace is printed and the listener gets no
                // callback. Otherwise the Alipay status code and memo are passed to fail.
                if (payResult.isSuccess()) {
                    try {
                        IabPurchase purchase = new IabPurchase(payResult);
                        if (payResult.getPurchaseListener() != null) {
                            payResult.getPurchaseListener().success(purchase);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (payResult.getPurchaseListener() != null) {
                        payResult.getPurchaseListener().fail(new IabResult(payResult.getResultStatus(), payResult.getMemo(), mActivity));
                    }
                }
            }
        };

        // Reports success synchronously with code 0 as soon as the handler exists; nothing is
        // fetched from Alipay.
        initListener.success(new IabResult(0, "", mActivity));
    }

    @Override
    public void stopIabService() {
    }

    @Override
    public void queryPurchases(IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        // Always returns an empty inventory, and queryItemDetails does the same whatever product
        // ids it receives.
        IabInventory inventory = new IabInventory();

        queryInventoryListener.success(inventory);
    }

    @Override
    public void queryItemDetails(boolean includePurchasedItems, List<String> productIds, IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        IabInventory inventory = new IabInventory();

        queryInventoryListener.success(inventory);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, final JoypleInAppItem item, String gameJson,
                                   JSONObject paramJson, final IIabCallback.OnPurchaseListener purChasesListener) {
        //[required] order info

        final AlipayOrderInfo alipay_order_info_builder = new AlipayOrderInfo.Builder(mAppId, mCallbackUrl, gameJson, item.getName(), item.getPrice())
                .build();

        // Builds the order string and signs it with the private key. An empty result is reported
        // as failure 4000 before any thread is started.
        final String sendOrderInfo  = alipay_order_info_builder.getOrderInfo(mPrivateKey);

        if (TextUtils.isEmpty(sendOrderInfo)) {
            purChasesListener.fail(new IabResult(4000, "privateKey is null or empty, ", mActivity));
            return;
        }

        /**
         * 完整的符合支付宝参数规范的订单信息来了 再调用支付接口.
         */
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the Alipay payment ends and then returns its result map,
                // which is why this runs on its own thread rather than on the caller's.
                Map<String, String> result = alipay.payV2(sendOrderInfo, true);
                JoypleLogger.d(TAG + "version : " + alipay.getVersion());

                Message msg = new Message();
                msg.obj = new PayResult(item, result, purChasesListener);
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void consume(List<IabPurchase> list, IIabCallback.OnConsumeListener consumeListener) {
    }
}
