package com.galvano.platform.billing.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.amazon.AmazonPurchaseDataSource.PurchaseStatus;
import com.galvano.platform.common.log.JoypleLogger;

/**
 * Keeps the current Amazon user and a local record per receipt, so a consumable receipt is granted
 * and acknowledged once.
 */
public class AmazonIapManager {
	private static final String TAG = "[AmazonIapManager]";

	private static final String CONSUMED = "CONSUMED";
	private static final String REMAINING = "REMAINING";
	
	private final Context mContext;
	private final AmazonPurchaseDataSource dataSource;
	
	private AmazonUserData userIapData;

	public static class PurchaseRecord{
		private String receiptID;
		private String userID;
		private PurchaseStatus status;
		
		public PurchaseStatus getStatus() {
			return status;
		}

		public void setStatus(PurchaseStatus status) {
			this.status = status;
		}

		public String getReceiptID() {
			return receiptID;
		}

		public void setReceiptID(String receiptID) {
			this.receiptID = receiptID;
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}
	}

	public AmazonIapManager(Context context) {
		mContext = context;

		/* Create data source which is used to interact with SQLite database */
		dataSource = new AmazonPurchaseDataSource(mContext);

	}

	public void setAmazonUserID(String newAmazonUserID, String newAmazonMarketPlace) {
		// A null id clears the user. The same id keeps the existing object, and a different id
		// replaces it.
		if (newAmazonUserID == null) {
			// no user
			if (userIapData != null) {
				userIapData = null;
			}
		} else if (userIapData == null || !newAmazonUserID.equals(userIapData.getUserID())) {
			userIapData = new AmazonUserData(newAmazonUserID, newAmazonMarketPlace);
		}
	}

	/**
	 * Handle the purchase process for the consumable product type.
	 *
	 * Canceled or already recorded receipts are only reported to Amazon as
	 * fulfilled; otherwise the purchase is passed to the listener and granted.
	 */
	public void handleConsumablePurchase(Receipt receipt, UserData userData, boolean isTryConsume) {
		try {
			// A canceled receipt is only acknowledged to Amazon as FULFILLED. Nothing is granted.
			if (receipt.isCanceled()) {
				JoypleLogger.d(TAG+
						" handleConsumablePurchase receipt.isCanceled() true!!!");
				revokeConsumablePurchase(receipt, userData);
			} else {
				if (receiptAlreadyFulfilled(receipt.getReceiptId(), userData)) {
					JoypleLogger.d(TAG+
							" handleConsumablePurchase receiptAlreadyFulfilled true!!!");
					// Only acknowledged; the purchase listener is not called again for this
					// receipt.
					PurchasingService.notifyFulfillment(receipt.getReceiptId(),
							FulfillmentResult.FULFILLED);
				} else {
					JoypleLogger.d(TAG+
							" handleConsumablePurchase receipt.isCanceled() false!!!");

					IabPurchase iabPurchase = new IabPurchase(receipt.getProductType().toString(),
							receipt.toString(),
							receipt.getReceiptId(),
							receipt.getSku(),
							receipt.toJSON().toString(),
							userData.getUserId(),
							AmazonIabService.mPaymentKey);
					// The listener is told before the local record is written. If it is null or
					// throws, the catch below swallows the error and the receipt is neither
					// recorded nor acknowledged.
					AmazonIabService.mPurChasesListener.success(iabPurchase);
					grantConsumablePurchase(receipt, userData);
				}
			}
		} catch (Throwable throwable) {
			JoypleLogger.d(TAG + "Purchase cannot be completed, please retry.");
		}
	}

	/**
	 * Handling the receipt by identifying the receipt product type.
	 * Only consumable receipts are handled.
	 */
	public void handleReceipt(Receipt receipt, UserData userData, boolean isTryConsume) {
		// Only CONSUMABLE receipts are processed; all other product types are ignored.
		switch (receipt.getProductType()) {
			case CONSUMABLE:
				handleConsumablePurchase(receipt, userData, isTryConsume);
				break;
			default:
				break;
		}
	}

	public void purchaseFailed(String sku) {
		JoypleLogger.d(TAG + " Purchase failed! SKU:" + sku);
	}
	
	/**
	 * @return the userIapData
	 */
	public AmazonUserData getUserIapData() {
		return userIapData;
	}

	public void deactivate() {
		dataSource.close();
	}

	public void activate() {
		dataSource.open();
	}

	/**
	 * Reports the canceled consumable purchase to Amazon as fulfilled.
	 */
	private void revokeConsumablePurchase(Receipt receipt, final UserData userData) {
		PurchasingService.notifyFulfillment(receipt.getReceiptId(),
				FulfillmentResult.FULFILLED);
	}

	/**
	 * Records the receipt as paid, flags it as fulfilled and finally
	 * notifies Amazon of the fulfillment.
	 */
	private void grantConsumablePurchase(Receipt receipt, final UserData userData) {
		JoypleLogger.d(TAG + " grantConsumablePurchase CALL!!!receipt::"+receipt.toString()+" ,userData:::"+userData.toString());

		try {
			// The insert is dropped if a row for the receipt already exists. The PAID to FULFILLED
			// update then acts as the guard: only the call that finds the row still PAID notifies
			// Amazon.
			this.createPurchase(receipt.getReceiptId(), userData.getUserId());
			
			// flag the purchase as FULFILLED
			if (this.updatePurchaseStatus(receipt.getReceiptId(), PurchaseStatus.PAID, PurchaseStatus.FULFILLED)) {
				JoypleLogger.d(TAG + " grantConsumablePurchase: Successfly update purchase from PAID -> FULFILLED for receipt id:" + receipt.getReceiptId()
						);
				PurchasingService.notifyFulfillment(receipt.getReceiptId(),
						FulfillmentResult.FULFILLED);
			} else {
				// No fulfillment notice is sent when the row was not in PAID.
				JoypleLogger.d(TAG + " grantConsumablePurchase: Failed to update purchase form PAID->FULFILLED for receipt id:" + receipt.getReceiptId() + "  Status already changed.");
			}
		} catch (Throwable throwable) {
			JoypleLogger.d(TAG + " grantConsumablePurchase: Failed to grant consumable purchase, with error:" + throwable.getMessage());
		}
	}

	/* Below are the method that serve the purpose of interact with data base */
	
	private boolean receiptAlreadyFulfilled(String receiptID, UserData userData) {
		// Null when no row exists for the receipt or the row belongs to another user.
		PurchaseRecord receiptRecord = dataSource.getPurchaseRecord(receiptID, userData.getUserId());
		
		// check whether we have this receiptID and from the correct userID
		if (receiptRecord != null
				&& (PurchaseStatus.FULFILLED != receiptRecord.getStatus())
				&& (PurchaseStatus.UNAVALIABLE != receiptRecord.getStatus())) {
			return true;
		}
		return false;
	}
	
	private boolean updatePurchaseStatus(String receiptID, PurchaseStatus fromStatus, PurchaseStatus toStatus) {
		return dataSource.updatePurchaseStatus(receiptID, fromStatus, toStatus);
	}
	
	private void createPurchase(String receiptID, String userID) {
		dataSource.createPurchase(receiptID, userID, PurchaseStatus.PAID);
	}

}
