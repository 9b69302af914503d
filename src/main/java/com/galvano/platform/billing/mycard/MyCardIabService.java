/*
 * Adapts a third-party payment SDK to the app's IIabService billing interface. Only the purchase
 * path does real work. launchPurchaseFlow stores the listener, product id, payment key and auth
 * code in fields, then starts the SDK's payment activity. handleActivityResult later parses that
 * activity's JSON result and reports success or failure to the same stored listener.
 * Initialization, inventory queries and item queries report success at once with empty data, while
 * consume, stop and the lifecycle hooks do nothing. All purchase state lives in fields, so a
 * second launch before the first result arrives replaces the listener and product id.
 */
package com.galvano.platform.billing.mycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.common.log.JoypleLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardIabService implements IIabService
{
	/**
	 * handleActivityResult acts only on this request code and returns false for every other code.
	 */
	public static final int REQUEST_CODE_MYCARD_PAYMENT = 9999;
	private static final String TAG = "[MyCardIabService] ";

	private String mPaymentKey;
	private Activity mActivity;
	private WeakReference<Context> mContextRef;
	IIabCallback.OnPurchaseListener purchaseListener;
	private boolean isSandBoxMode = false;

	private String mProductId;
	private String mMyCardAuthCode;

	public MyCardIabService(Activity activity, JSONObject extraJson)
	{
		mActivity = activity;
		mContextRef = new WeakReference<Context>(activity.getApplicationContext());

		// optString returns an empty string when "weburl" is missing, so a missing key leaves
		// sandbox mode off.
		if ( extraJson.optString("weburl").contains("dev-mycard"))
		{
			isSandBoxMode = true;
		}
	}

	@Override
	public boolean isIabServiceInitialized()
	{
		return true;
	}

	@Override
	public void startIabService(IIabCallback.OnInitListener onInitListener)
	{
		onInitListener.success(new IabResult(0, "", mContextRef.get()));
	}

	@Override
	public void stopIabService()
	{
		// do nothing
	}

	@Override
	public void queryPurchases(IIabCallback.OnQueryInventoryListener queryInventoryListener)
	{
		queryInventoryListener.success(new IabInventory());
	}

	@Override
	public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener consumeListener)
	{
		// do nothing
	}

	@Override
	public void queryItemDetails(boolean inApp, List<String> itemList, IIabCallback.OnQueryInventoryListener queryInventoryListener)
	{
		queryInventoryListener.success(new IabInventory());
	}

	@Override
	public void launchPurchaseFlow(Activity activity, JoypleInAppItem inappItem, String paymentKey,
			JSONObject custom, IIabCallback.OnPurchaseListener purChasesListener)
	{
		purchaseListener = purChasesListener;
		mProductId = inappItem.getProductId();
		mPaymentKey = paymentKey;

		if ( null != custom ) {
			// If custom is null, the auth code from an earlier launch stays in place; a missing
			// "auth_code" key gives an empty string.
			mMyCardAuthCode = custom.optString("auth_code");
		}

		// The SDK is built on the Activity given to the constructor, not on the activity argument
		// of this method.
		MyCardSDK mycardSDK = new MyCardSDK(mActivity);
		mycardSDK.StartPayActivityForResult(isSandBoxMode, mMyCardAuthCode );
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		JoypleLogger.d(TAG + "MY CARD --- handleActivityResult!!!");
		boolean ret = false;
		if (requestCode == REQUEST_CODE_MYCARD_PAYMENT)
		{
			JSONObject jsonResult = null;
			if (Activity.RESULT_OK == resultCode)
			{
				try
				{
					jsonResult = new JSONObject(data.getStringExtra(Config.PaySDK_Result));

					// Only returnCode "1" together with payResult "3" counts as a purchase; any
					// other pair fails with code 6 and the SDK's returnMsg text.
					if ("1".equals(jsonResult.optString("returnCode")) && "3".equals(jsonResult.optString("payResult")))
					{
						// The purchase wraps the whole result JSON, along with the product id and
						// auth code saved at launch.
						IabPurchase iabPurchase = new IabPurchase(jsonResult, mProductId, mMyCardAuthCode, 1);
						purchaseListener.success(iabPurchase);
					}
					else
					{
						purchaseListener.fail(new IabResult(6, jsonResult.optString("returnMsg"), mActivity));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A result string that is not valid JSON is reported as a failure with code 4.
					purchaseListener.fail(new IabResult(4, "", mActivity));
				}

			}
			else if (Activity.RESULT_CANCELED == resultCode)
			{
				purchaseListener.fail(new IabResult(1, "", mActivity));
			}
			JoypleLogger.d("mycardsdksample onActivityResult", "End");
			// Result codes other than OK and CANCELED call no listener, yet the request is still
			// reported as handled.
			ret = true;
		}
		return ret;
	}

	@Override
	public void onResume()
	{
		// do nothing
	}

	@Override
	public void onPause()
	{
		// do nothing
	}
}
