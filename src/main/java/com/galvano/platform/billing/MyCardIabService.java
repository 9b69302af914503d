/*
 * Runs MyCard purchases behind the billing service interface. launchPurchaseFlow splits extraData
 * into a payment key and an auth code, chooses sandbox mode from the web client URL and starts the
 * MyCard payment activity. The outcome arrives later in handleActivityResult, which parses the
 * SDK's JSON result and reports it to the stored listener. The product ID, auth code and listener
 * are fields, so only the most recently launched purchase can be matched. Initialization reports
 * success at once; inventory, stop and consume do nothing.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvano.android.utils.JoypleLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardIabService implements IIabService {
	private static final String TAG = "[MyCardIabService] ";
	
	private Activity mActivity;
	/**
	 * Holds the application context weakly, and only the init result uses it.
	 */
	private WeakReference<Context> mContextRef;
	private String mProductId;
	private String mPaymentKey;
	private String mMyCardAuthCode;

    /**
     * handleActivityResult compares incoming request codes with this value.
     */
    public static final int REQUEST_CODE_MYCARD_PAYMENT = 9999;

	public MyCardIabService(Activity activity) {
		mActivity = activity;
		mContextRef = new WeakReference<Context>(activity.getApplicationContext());
	}
	
	@Override
	public boolean isIabServiceInitialized() {
		return true;
	}

	@Override
	public void startIabService(final IIabCallback.OnInitListener initListener) {
        initListener.success(new IabResult(0, "", mContextRef.get()));
	}

	@Override
	public void stopIabService() {
	}
	
	@Override
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
	}
	
	/**
	 * Set by launchPurchaseFlow and read in handleActivityResult, so this holds one pending
	 * purchase at a time.
	 */
	IIabCallback.OnPurchaseListener mPurchaseListener;
	
	@Override
	public void launchPurchaseFlow(Activity activity, JoypleInAppItem item, String extraData, final IIabCallback.OnPurchaseListener purChasesListener) {

        boolean isSandBoxMode = false;
        mPurchaseListener = purChasesListener;
        mProductId = item.getProductId();
        // extraData needs at least two comma-separated parts. For example, "key,code" gives
        // payment key "key" and auth code "code", while a single part makes items.get(1) throw
        // IndexOutOfBoundsException.
        String[] extra_infos = extraData.split(",");
        ArrayList<String> items = new ArrayList<String>(Arrays.asList(extra_infos));
        mPaymentKey = items.get(0);
        mMyCardAuthCode = items.get(1);

        String webClientUrl = GalvanoIabService.getInstance().getWebClientURL();
        // For example, a URL containing "dev-mycard" sets sandbox mode; any other URL uses
        // production.
        if(!webClientUrl.contains("dev-mycard")) {
            isSandBoxMode = false;
        }else {
            isSandBoxMode = true;
        }

        MyCardSDK mySDK = new MyCardSDK(mActivity);
        // The auth code is passed as a one-element array.
        mySDK.StartPayActivityForResult(isSandBoxMode, new String[]{mMyCardAuthCode});
	}

	@Override
	public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener consumeListener) {
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        JoypleLogger.d(TAG + "MY CARD --- handleActivityResult!!!");

		// IAB MyCard
		if (requestCode == MyCardIabService.REQUEST_CODE_MYCARD_PAYMENT) {
			// Only an OK result with returnCode "1" and payResult "3" counts as a purchase; any
			// other pair fails with code 6 and the SDK's returnMsg.
			if (Activity.RESULT_OK == resultCode) {
				try {
					JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					if ("1".equals(js.optString("returnCode"))) {
						if ("3".equals(js.optString("payResult"))) {
							IabPurchase purchase = new IabPurchase(js, mProductId, mMyCardAuthCode, 1);
							mPurchaseListener.success(purchase);
						} else {
							mPurchaseListener.fail(new IabResult(6, js.optString("returnMsg"), mActivity));
						}
					} else {
						mPurchaseListener.fail(new IabResult(6, js.optString("returnMsg"), mActivity));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A result that is not valid JSON fails with code 4 and an empty message.
					mPurchaseListener.fail(new IabResult(4, "", mActivity));
				}
			} else if (Activity.RESULT_CANCELED == resultCode) {
				// A cancelled payment fails with code 1.
				mPurchaseListener.fail(new IabResult(1, "", mActivity));
    		return true;
			}
		}

        JoypleLogger.d("mycardsdksample onActivityResult", "End");
		
		// Returns true for any request code. When resultCode is neither OK nor CANCELED, no
		// listener is called.
		return true;
	}
	
}
