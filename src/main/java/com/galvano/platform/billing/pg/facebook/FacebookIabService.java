/*
 * Connects the billing layer to the Facebook in-app purchase library. Each supported request is
 * forwarded to an InAppPurchaseLibrary call, and its asynchronous GraphResponse is turned into a
 * JoypleResult for the caller's callback. A response carrying a FacebookRequestError is passed on
 * as a failure with that error's code and message. startIabService must succeed before
 * isIabServiceInitialized reports true. Catalog, purchase-list and consume calls use the
 * application context of the stored context, while buyItem uses that of the given activity.
 * History, external payment, activity results and lifecycle hooks return fixed answers.
 */
package com.galvano.platform.billing.pg.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.ItemInfoFacebook;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseFacebook;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookIabService implements IIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(FacebookIabService.class);
    private Context mContext;
    /**
     * Set only by a successful onReady response; stopIabService leaves it unchanged.
     */
    private boolean mbIsServiceConnected = false;
    public FacebookIabService(Context context) {
        mContext = context;
    }

    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        // Readiness is reported only through the callback, so callers must wait for it before
        // treating the service as connected.
        InAppPurchaseLibrary.onReady(mContext.getApplicationContext(), null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                    return;
                }
                mbIsServiceConnected = true;
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    @Override
    public boolean isIabServiceInitialized() {
        return mbIsServiceConnected;
    }

    @Override
    public void stopIabService() {

    }

    @Override
    public void requestItemDetails(final boolean isSubscription, final List<String> arrProductId, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // The whole catalog is fetched, then filtered locally against arrProductId.
        InAppPurchaseLibrary.getCatalog(mContext.getApplicationContext(), null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                    return;
                }

                List<AItemInfo> itemInfoList = new ArrayList<>();
                JSONArray productArr = response.getJSONArray();
                // Entries that are not JSON objects are skipped, and products whose id is not in
                // arrProductId are dropped, so an empty id list yields an empty success list
                // rather than a failure.
                for(int i = 0; i < productArr.length(); i++) {
                    JSONObject item = productArr.optJSONObject(i);
                    if(item == null) {
                        continue;
                    }

                    AItemInfo itemInfo = new ItemInfoFacebook(item);

                    if(arrProductId.contains(itemInfo.getProductId()) == false) {
                        continue;
                    }

                    itemInfoList.add(new ItemInfoFacebook(item));
                }

                callback.onResult(JoypleResult.GetSuccessResult(itemInfoList));
            }
        });
    }

    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
        InAppPurchaseLibrary.getPurchases(mContext.getApplicationContext(), null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                    return;
                }

                // Each returned purchase becomes a PurchaseFacebook with a null request item,
                // unlike buyItem, which passes the originating request.
                JSONArray purchaseList = response.getJSONArray();
                JoypleLogger.d(TAG + "get facebook purchase Info " + purchaseList.toString());
                IabInventory inventory = new IabInventory();
                for(int index=0; index < purchaseList.length(); index++) {
                    JSONObject purchaseData = purchaseList.optJSONObject(index);
                    APurchase purchase = new PurchaseFacebook(null, purchaseData);
                    inventory.addPurchase(purchase);
                }

                callback.onResult(JoypleResult.GetSuccessResult(inventory));
            }
        });
    }

    @Override
    public void requestPurchaseHistory(final IJoypleResultCallback<List<APurchase>> callback) {
        // Reports success with a null list, so callers must handle null rather than an empty list.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(final Activity activity, final ARequestItem requestItem, JSONObject extra, final IJoypleResultCallback<APurchase> callback) {
        try {
            JSONObject purchaseParams = new JSONObject();
            // The library keys are productID and developerPayload; put can throw JSONException,
            // which the catch below turns into code -611.
            purchaseParams.put("productID", requestItem.getProductId());
            // The extra argument is not sent; the request item's PG developer payload goes with
            // the purchase instead.
            purchaseParams.put("developerPayload", requestItem.getPGDeveloperPayload());

            InAppPurchaseLibrary.purchase(activity.getApplicationContext(), purchaseParams, new DaemonRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if(error != null) {
                        callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                        return;
                    }

                    // The response's JSON object is paired with the originating request item to
                    // build the purchase.
                    APurchase purchase = new PurchaseFacebook(requestItem, response.getJSONObject());
                    callback.onResult(JoypleResult.GetSuccessResult(purchase));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request, before any callback runs,
            // are reported as failure code -611 with the exception message.
            callback.onResult(JoypleResult.GetFailResult(-611, e.getMessage()));
        }

    }

    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String orderId, IJoypleResultCallback<APurchase> callback) {
        // External payment is always refused with code -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
    }


    @Override
    public void consume(APurchase purchase, final IJoypleResultCallback<Void> callback) {
        try {
            JSONObject consumeParams = new JSONObject();
            // Consumption is keyed only by the purchase token; a put failure or other exception is
            // reported as code -611.
            consumeParams.put("purchaseToken", purchase.getToken());

            InAppPurchaseLibrary.consumePurchase(mContext.getApplicationContext(), consumeParams, new DaemonRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                        return;
                    }
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } catch (Exception e) {
            callback.onResult(JoypleResult.GetFailResult(-611, e.getMessage()));
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false because the purchase flow here reports through library callbacks, not
        // activity results.
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
