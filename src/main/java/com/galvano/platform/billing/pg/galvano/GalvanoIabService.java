/*
 * Runs the web payment behind the IIabService calls. Starting and stopping only set a flag,
 * product details are fetched from the billing server and wrapped as GalvanoItemInfo, and a
 * purchase opens the pay page in a web view through JoypleProxyActivity. The page's result Intent
 * becomes a bare APurchase with the payment key, product id and login user key, but no receipt,
 * signature or order id. Inventory and history are always empty, consume always succeeds at once
 * and an external payment always fails.
 */
package com.galvano.platform.billing.pg.galvano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.galvano.model.GalvanoItemInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.webview.JoypleWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's own web payment (Market.PG_JOYPLE): products come from the billing server, and
 * the player pays on the server's payment page in JoypleWebViewActivity, which answers the
 * payment key. Nothing is left on the device to restore or consume.
 */
public class GalvanoIabService implements IIabService {
    /**
     * buyItem loads this page; when the market info has no pay_url, optString leaves it "".
     */
    private final String mPayUrl;
    /**
     * Set only by startIabService; until then CheckDefaultBilling fails with -3601.
     */
    private boolean mStarted;

    /** payUrl: the payment page that the server's market info names. */
    public GalvanoIabService(String payUrl) {
        mPayUrl = payUrl;
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        mStarted = true;
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public boolean isIabServiceInitialized() {
        return mStarted;
    }

    @Override
    public void stopIabService() {
        mStarted = false;
    }

    @Override
    public void requestItemDetails(boolean isSubscription, List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // isSubscription is not sent on: the server request takes only the product ids.
        JoypleIabAPI.requestPGItemInfo(productIds, result -> {
            // A server failure is handed to the caller as it came, with no item list.
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            List<AItemInfo> items = new ArrayList<>();
            // A missing "items" array gives an empty list, and entries that are not objects are
            // skipped, so the list can be shorter than productIds.
            JSONArray array = result.getContent().optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    items.add(new GalvanoItemInfo(array.optJSONObject(i)));
                }
            }
            callback.onResult(JoypleResult.GetSuccessResult(items));
        });
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(new IabInventory()));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(new ArrayList<>()));
    }

    /** The page posts the purchase; its pg_complete gives the payment key, pg_fail its error. */
    @Override
    public void buyItem(Activity activity, final ARequestItem requestItem, JSONObject extra, final IJoypleResultCallback<APurchase> callback) {
        // Price and product name come from the payment service's item info once setPGItemInfo has
        // run, otherwise from the values the request was made with.
        Bundle params = new Bundle();
        params.putString("game_code", String.valueOf(JoypleGameInfoManager.GetInstance().getGameCode()));
        params.putString("user_key", requestItem.getLoginUserKey());
        params.putString("product_id", requestItem.getProductId());
        params.putString("product_name", requestItem.getProductName());
        params.putString("price", requestItem.getPrice());
        params.putString("money_type", requestItem.getMoneyType().name());
        // server_info takes the game's user key, while user_key above takes the login user key.
        params.putString("server_info", requestItem.getUserKey());
        params.putString("developer_payload", requestItem.getDeveloperPayload());
        Intent intent = new Intent(activity, JoypleWebViewActivity.class)
                .putExtra("joyple_webview_url", mPayUrl)
                .putExtra("is_web_market", true)
                .putExtra("parmas", params);

        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A missing result Intent, or one without "success", is reported as a cancel with
                // code 1.
                if (data == null || !data.hasExtra("success")) {
                    callback.onResult(JoypleResult.GetFailResult(1, "User canceled."));
                } else if (!data.getBooleanExtra("success", false)) {
                    // The page's own error code and type are passed on; a missing code reads as 0.
                    callback.onResult(JoypleResult.GetFailResult(data.getIntExtra("error_code", 0), data.getStringExtra("error_type")));
                } else {
                    // Only the payment key comes from the page; product id and user key are copied
                    // from the request item, since there is no receipt to read them from.
                    final String paymentKey = data.getStringExtra("payment_key");
                    // The receipt stays "{}" and the signature and order id stay "", as APurchase
                    // sets them.
                    callback.onResult(JoypleResult.GetSuccessResult(new APurchase() {
                        {
                            mPaymentKey = paymentKey;
                            mProductId = requestItem.getProductId();
                            mUserKey = requestItem.getLoginUserKey();
                        }
                    }));
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String orderId, IJoypleResultCallback<APurchase> callback) {
        // A purchase made outside the game cannot happen on a web payment, so this always fails
        // with -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
    }

    @Override
    public void consume(APurchase purchase, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The web view's answer arrives through the proxy listener in buyItem, so no request code
        // here belongs to this service.
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
