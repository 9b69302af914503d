/*
 * Process-wide singleton that binds to the Play Store's in-app billing service and listens for its
 * purchases-updated broadcast, passing each broadcast to an IabPromotionListener.
 * RegisterPromotion must run first: it stores the Context, starts the bind and registers the
 * receiver. mService becomes non-null only once onServiceConnected runs later, so GetPromotionItem
 * called before that reports code 3. Once connected, GetPromotionItem reads the owned in-app
 * purchases, consumes the first one, and reports its SKU to an IabPromotionPurchaseListener.
 */
package com.galvano.platform.promotion;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class IabPromotionService {

	// Log Tag
	private static final String TAG = "[IabPromotion]";

	/**
	 * Bundle key for getPurchases' status; 0 means success.
	 */
	private static final String IN_APP_PURCHASE_RESPONSE_CODE = "RESPONSE_CODE";
	
	/**
	 * Broadcast action the Play Store sends when purchases change.
	 */
	private static final String PROMOTION_INTENT_FILTER = "com.android.vending.billing.PURCHASES_UPDATED";

	/**
	 * Created eagerly; its fields are shared by all of the static entry points.
	 */
	private static IabPromotionService gInstance = new IabPromotionService();
	
	private IInAppBillingService mService;
	private Context mContext;
	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Called after bindService succeeds and again on disconnect. mService is set here and cleared
	 * on disconnect, which is why getPromotionItem checks it for null.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 여기서 서비스 바인딩...
			mService = IInAppBillingService.Stub.asInterface(service);
			String packageName = mContext.getPackageName();
			try {
				JoypleLogger.d(TAG+"Checking for in-app billing 3 support!!!");
				// The support result is not inspected; only a RemoteException is logged.
				mService.isBillingSupported(3, packageName, "in_app");
			} catch (RemoteException e) {
				// 에러사항
				JoypleLogger.d(TAG+"%s", e.getMessage());
			}

			JoypleLogger.d(TAG+"onServiceConnected");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			JoypleLogger.d(TAG, "onServiceDisconnected");
		}
	};

	public static IabPromotionService getService() {
		return gInstance;
	}
	
	/**
	 * setContext must come first, because both binding and receiver registration use mContext.
	 */
	public static void RegisterPromotion(Context context, IabPromotionListener listener) {
		IabPromotionService.getService().setContext(context);
		IabPromotionService.getService().register_promotion_receiver(listener);
	}
	
	public static void UnregisterPromotion() {
		IabPromotionService.getService().unregister_promotion_receiver();
	}
	
	public static void GetPromotionItem(IabPromotionPurchaseListener listener) {
		IabPromotionService.getService().getPromotionItem(listener);
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * The receiver is registered even when binding fails.
	 */
	public void register_promotion_receiver(IabPromotionListener listener) {
		if(!bindInAppService()) {
			JoypleLogger.d(TAG+"Failed to bind InApp serivce!!!"); 
		}
		
		IntentFilter filter = new IntentFilter(PROMOTION_INTENT_FILTER);
		
		this.mBroadcastReceiver = new IabPromotionBroadcastReceiver(listener);
		// The broadcast comes from the Play Store, another app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.mContext.registerReceiver(this.mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			this.mContext.registerReceiver(this.mBroadcastReceiver, filter);
		}
		
		
	}
	/**
	 * Removes the receiver stored by the most recent register_promotion_receiver call.
	 */
	public void unregister_promotion_receiver() {
		this.mContext.unregisterReceiver(this.mBroadcastReceiver);
	}
	
	
	private boolean bindInAppService() {
		JoypleLogger.d(TAG+"Bind In App Service!!!");
		boolean isSuccess = false;
		try {
			// The explicit package is needed because bindService does not accept implicit intents
			// on newer Android versions. Returns false on refusal or on any exception.
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			isSuccess = this.mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}catch (Exception e) {
			JoypleLogger.d(TAG+"%s", e.getMessage());
		}
		return isSuccess;
	}
	
	/**
	 * Listener codes: 3 when the service is not connected, 4 when getPurchases reports a non-zero
	 * status, 8 when no purchases are owned, and otherwise 0 with the first purchase's SKU. The
	 * third argument is null in every case.
	 */
	private void getPromotionItem(IabPromotionPurchaseListener listener) {
		if(this.mService == null) {
			listener.onIabPromotionPurchasedFinished(null, 3, null);
		} else {
			Bundle ownedItems = null;
			int responseCode = -1;
			String purchaseDataForConsume = null;
			String sku = null;
			String packageName = this.mContext.getPackageName();
			
			try {
				// API version 3 with a null continuation token, so only the first page of
				// purchases is returned.
				ownedItems = this.mService.getPurchases(3, packageName, "inapp", null);
				JoypleLogger.d(TAG+"getPurchases() - success return Bundle");
			}catch (RemoteException e) {
				JoypleLogger.d(TAG+"getPurchases() - fail!");
			}
			
			responseCode = ownedItems.getInt(IN_APP_PURCHASE_RESPONSE_CODE);
			JoypleLogger.d(TAG+"getPurchases() - " + IN_APP_PURCHASE_RESPONSE_CODE + "return " + String.valueOf(responseCode));


			if (responseCode != 0) {	// 에러
				listener.onIabPromotionPurchasedFinished(null, 4, null);
			}else { 
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				
				JoypleLogger.d(TAG+"getPurchases() - \"INAPP_PURCHASE_ITEM_LIST\" return " + ownedSkus.toString());
				JoypleLogger.d(TAG+"getPurchases() - \"INAPP_PURCHASE_DATA_LIST\" return " + purchaseDataList.toString());
				int iSize = purchaseDataList.size();
				if(iSize > 0) {
					// Only index 0 is consumed and reported; with three owned purchases, the other
					// two are left untouched.
					purchaseDataForConsume = purchaseDataList.get(0);
					String purchaseToken = null;

					JSONObject purchase;
					try {
						purchase = new JSONObject(purchaseDataForConsume);
						sku = purchase.optString("productId");
						// Reads "token", falling back to "purchaseToken"; if neither key is
						// present, optString yields "".
						purchaseToken = purchase.optString("token", purchase.optString("purchaseToken"));
					} catch (JSONException e) {
						JoypleLogger.d(TAG+"JSONException = %s", e.getMessage());
					}

					try {
						// The consume result is only logged. The listener still receives
						// getPurchases' status (0) whatever consumePurchase returns.
						int response = this.mService.consumePurchase(3, packageName, purchaseToken);
						
						boolean isSuccess = response == 0 ? true: false;
						String msg = (isSuccess == true) ? "success" : "failed";
						JoypleLogger.d(TAG + "consumePurchase() - return[ " + response + " ] : " + msg);
					}catch (RemoteException e) {
						JoypleLogger.d(TAG+"consumePurchase() - fail!");
					}

					listener.onIabPromotionPurchasedFinished(sku, responseCode, null);
				} else {
					listener.onIabPromotionPurchasedFinished(null, 8, null);
				}
			}
		}
	}
	

	public interface IabPromotionListener {
		public void onPromotionEvent();
	}
	
	public interface IabPromotionPurchaseListener {
		public void onIabPromotionPurchasedFinished(String sku, int responseCode, String purchaseData);
	}
	
	/**
	 * Inner class tied to the service instance; onReceive ignores the Intent's contents and only
	 * notifies the listener.
	 */
	public class IabPromotionBroadcastReceiver extends BroadcastReceiver {
		
		final private IabPromotionListener mListener;
		
		public IabPromotionBroadcastReceiver(IabPromotionListener listener) {
			this.mListener = listener;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			JoypleLogger.d("onReceive !!!");
			this.mListener.onPromotionEvent();
		}
	}
	
}
