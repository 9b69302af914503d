/*
 * Bridges the platform billing interface to Amazon's PurchasingService, whose answers arrive
 * asynchronously through the registered AmazonPurchasingListener rather than as return values.
 * Each request stores its listener and inputs in the public static fields, where the response
 * handling picks them up. For example, AmazonIapManager reads mPaymentKey and mPurChasesListener
 * when a consumable receipt arrives. Because the fields are static, a new request replaces the
 * listener of any earlier request that is still pending. onResume and onPause open and close the
 * manager's purchase database, which receipt handling queries.
 */
package com.galvano.platform.billing.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.common.log.JoypleLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AmazonIabService implements IIabService {
    private static final String TAG = "[AmazonIabService]";

    private Context mContext;

    /**
     * Set to the gameJson of the latest purchase and copied into each IabPurchase the manager
     * creates.
     */
    public static String mPaymentKey;
    public static IIabCallback.OnPurchaseListener mPurChasesListener = null;
    public static IIabCallback.OnQueryInventoryListener mQueryInventoryListener = null;
    public static IIabCallback.OnConsumeListener mConsumeListener = null;

    public static List<IabPurchase> mConsumeSKUs = null;
    public static List<String> mQueryInventoryInputSKUs = null;

    public AmazonIabService(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isIabServiceInitialized() {
        return true;
    }

    @Override
    public void startIabService(IIabCallback.OnInitListener initListener) {
        // Registers the shared listener before any request is made, then asks for user data.
        // Success is reported at once, without waiting for that reply.
        PurchasingService.registerListener(mContext, AmazonPurchasingListener.getInstance());
        JoypleLogger.d(TAG + " Amazon IAP" + " SAND_BOX MODE::::" + PurchasingService.IS_SANDBOX_MODE);
        PurchasingService.getUserData();
        JoypleLogger.d(TAG + " Amazon"+ " PurchasingService.getUserData() CALL!!!");

        initListener.success(new IabResult(0, "", mContext));
    }

    @Override
    public void stopIabService() {
    }

    @Override
    public void queryPurchases(IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        IabInventory inventory = new IabInventory();
        queryInventoryListener.success(inventory);
    }

    @Override
    public void queryItemDetails(boolean includePurchasedItems, List<String> productIds, IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        JoypleLogger.d(TAG + "queryInventoryAsync mQueryInventoryInputSKUs::::" + productIds);

        // Only a null list is rejected, with -4001; an empty list is still sent to Amazon.
        if (productIds == null) {
            queryInventoryListener.fail(new IabResult(-4001, "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS", mContext));
            return;
        }

        AmazonIabService.mQueryInventoryListener = queryInventoryListener;
        AmazonIabService.mQueryInventoryInputSKUs = productIds;

        // getProductData takes a Set, so duplicate ids collapse into one entry, while the original
        // list stays in the static field.
        final Set<String> paramSkus = new HashSet<String>(productIds);

        PurchasingService.getProductData(paramSkus);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, JoypleInAppItem item, String gameJson, JSONObject paramJson, IIabCallback.OnPurchaseListener purChasesListener) {
        if(item == null) {
            purChasesListener.fail(new IabResult(-4003, "AMAZON_ERROR_PURCHASE_NULL_ITEM", mContext));
            return;
        }
        // The listener and payment key are stored before purchase() is sent, so they are in place
        // when the asynchronous response is handled.
        AmazonIabService.mPurChasesListener = purChasesListener;
        AmazonIabService.mPaymentKey = gameJson;

        final RequestId requestId = PurchasingService.purchase(item.getProductId());
        
        JoypleLogger.d(TAG + " launchPurchaseFlow requestId:::" + requestId);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onResume() {
        final AmazonIapManager amazonIapManager = AmazonPurchasingListener.getInstance().getAmazonIapManager();
        // Opens the SQLite purchase store. Receipt handling queries it, so it has to be opened
        // here before any receipts are processed.
        amazonIapManager.activate();
    }

    @Override
    public void onPause() {
        AmazonPurchasingListener.getInstance().getAmazonIapManager().deactivate();
    }

    @Override
    public void consume(List<IabPurchase> list, IIabCallback.OnConsumeListener consumeListener) {
        AmazonIabService.mConsumeListener = consumeListener;
        AmazonIabService.mConsumeSKUs = list;

        JoypleLogger.d(TAG + " consume!!!!!!!!!!!!!!!!");
        // Consumption works through a purchase-updates request rather than a direct call, and the
        // list and listener stored above are left for the response handling.
        PurchasingService.getPurchaseUpdates(false);
    }
}
