/*
 * Receives Amazon in-app purchasing callbacks and turns them into updates on an AmazonIapManager
 * or into calls on listeners kept in static fields of AmazonIabService. User data, purchase and
 * purchase update responses store the Amazon user ID and marketplace in the manager. Purchase
 * receipts go to handleReceipt with a false flag, and receipts from purchase updates go there with
 * a true flag. Product data is filtered against the SKU list held by AmazonIabService and reported
 * as an IabInventory. A shared instance is built lazily through a nested holder class, and every
 * constructed instance activates its manager.
 */
package com.galvano.platform.billing.amazonutil;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.AmazonIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AmazonPurchasingListener implements PurchasingListener
{
	/**
	 * Receives user IDs and receipts from every callback below; set once in the constructor.
	 */
	private final AmazonIapManager amazonIapManager;

	private static final String TAG = "[AmazonPurchasingListener]";

	/**
	 * The first call loads the holder class, which builds the manager from Galvano's static
	 * context, so that context must already be set.
	 */
	public static AmazonPurchasingListener getInstance()
	{
		return AmazonPurchasingListenerHolder.instance;
	}

	/**
	 * activate runs during construction, so building a second listener also activates the manager
	 * passed to it.
	 */
	public AmazonPurchasingListener( AmazonIapManager manager)
	{
		this.amazonIapManager = manager;

		amazonIapManager.activate();
	}

	public AmazonIapManager getAmazonIapManager()
	{
		return amazonIapManager;
	}

	@Override
	public void onUserDataResponse( final UserDataResponse userDataResponse )
	{
		final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
		JoypleLogger.d(TAG+" onUserDataResponse status:::"+ status);

		// A JSONException from toJSON only skips this log line; the status is still handled below.
		try {
			JoypleLogger.d(TAG+" onUserDataResponse userDataResponse.toJSON():::"+ String.valueOf(userDataResponse.toJSON()));
		} catch (JSONException e) {
		}


		switch( status )
		{
		case SUCCESSFUL:
		{
			String currentAmazonUserId = userDataResponse.getUserData().getUserId();
			String currentAmazonMarketPlace = userDataResponse.getUserData().getMarketplace();
			
			
			
			JoypleLogger.d(TAG+" onUserDataResponse current [userID]:::"+ currentAmazonUserId+ "[marketPlace]:::"+currentAmazonMarketPlace);

			amazonIapManager.setAmazonUserID(currentAmazonUserId,
					currentAmazonMarketPlace);
			break;
		}

		case FAILED:
		case NOT_SUPPORTED:
			JoypleLogger.d(TAG+" onUserDataResponse failed, status code is " + status);
			// Clears the stored user on failure or when the service is unsupported, so no stale
			// user stays recorded.
			amazonIapManager.setAmazonUserID(null, null);
			break;
		// Any other status leaves the stored user unchanged.
		default:
			break;
		}
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse productDataResponse )
	{
		final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
		
		JoypleLogger.d(TAG+" onProductDataResponse getRequestStatus:::"+ status);
		JoypleLogger.d(TAG+" onProductDataResponse"+productDataResponse.getUnavailableSkus().toString());
		

		try {
			JoypleLogger.d(TAG+" onProductDataResponse productDataResponse.toJSON():::"+ String.valueOf(productDataResponse.toJSON()));
		} catch (JSONException e) {
		}

		switch( status )
		{
		case SUCCESSFUL:
		{
			final Map<String, Product> validProductMap = productDataResponse.getProductData();
			
			IabInventory iabInventory = null;
			
			// The SKU list must be stored in AmazonIabService before product data is requested; if
			// it is null, the query fails with -4001 instead.
			if(AmazonIabService.mQueryInventoryInputSKUs != null)
			{
				iabInventory =  new IabInventory();
				
				// Walks the requested SKUs in order and skips any not in the returned map. For
				// example, a request for [a, b] where only a is valid yields an inventory with one
				// entry.
				for(int i =0; i<AmazonIabService.mQueryInventoryInputSKUs.size();i++)
				{
					Product product = validProductMap.get(AmazonIabService.mQueryInventoryInputSKUs.get(i));
				
					JoypleLogger.d(TAG+" onProductDataResponse validProductMap size:::"+ validProductMap.size());
					
					if(product != null)
					{
						IabSkuDetails skuDetails = new IabSkuDetails(product.getProductType().toString(), product.getSku(), product.getTitle(), product.getDescription(), product.getPrice(), product.getSmallIconUrl());
						iabInventory.addSkuDetails(skuDetails);
					}
				}
				
				// Success is reported even when no requested SKU matched and the inventory is
				// empty.
				AmazonIabService.mQueryInventoryListener.success(iabInventory);
			}
			else
			{
				AmazonIabService.mQueryInventoryListener.fail(new IabResult(-4001,"AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS",Galvano.getStaticContext()));
			}
			
			break;
		}
		case FAILED:
		case NOT_SUPPORTED:
			AmazonIabService.mQueryInventoryListener.fail(new IabResult(-4002,"AMAZON_ERROR_GETPRODUXTDATA_FAIL",Galvano.getStaticContext()));
			
			break;
		// Other statuses make no listener call.
		default:
			break;
		}
	}

	@Override
	public void onPurchaseResponse( final PurchaseResponse purchaseResponse )
	{
		final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
		
		JoypleLogger.d(TAG+" onPurchaseResponse getRequestStatus:::"+ status);

		switch( status )
		{
		case SUCCESSFUL:
		{
			// Grant the entitlement to the Amazon user
			
			final Receipt receipt =  purchaseResponse.getReceipt();
			
			JoypleLogger.d(TAG+" onPurchaseResponse receipt json:::"+ String.valueOf(receipt.toJSON()));
			JoypleLogger.d(TAG+" onPurchaseResponse response.getUserData().toJSON():::"+ String.valueOf(purchaseResponse.getUserData().toJSON()));
			
			JoypleLogger.d(TAG+" onPurchaseResponse notifyFullfillment call!!!!!");
			
			String currentAmazonUserId = purchaseResponse.getUserData().getUserId();
			String currentAmazonMarketPlace = purchaseResponse.getUserData().getMarketplace();
			
			JoypleLogger.d(TAG+" onPurchaseResponse current [userID]:::"+ currentAmazonUserId+ "[marketPlace]:::"+currentAmazonMarketPlace);

			// The user is recorded before the receipt is handled, so the manager sees the buyer of
			// this receipt.
			amazonIapManager.setAmazonUserID(currentAmazonUserId,
					currentAmazonMarketPlace); 
			
			// The false flag marks a receipt from a direct purchase; purchase updates pass true.
			amazonIapManager.handleReceipt(receipt, purchaseResponse.getUserData(),false);

			break;
		}
		case ALREADY_PURCHASED:
			JoypleLogger.d(TAG+" onPurchaseResponse: already purchased, should never get here for a consumable.");
			
			// Each failure status maps to its own code on the purchases listener: -4005 already
			// purchased, -4006 invalid SKU, -4007 failed or unsupported.
			AmazonIabService.mPurChasesListener.fail(new IabResult(-4005,"AMAZON_ERROR_PURCHASE_ALREADY_PURCHASED",Galvano.getStaticContext()));
			
			break;
		case INVALID_SKU:
			// Developer specified an invalid SKU.
			JoypleLogger.d(TAG+" onPurchaseResponse: invalid SKU! onProductDataPesponse should have disabled buy button already.");
			
			AmazonIabService.mPurChasesListener.fail(new IabResult(-4006,"AMAZON_ERROR_PURCHASE_INVAILD_SKU",Galvano.getStaticContext()));
			
			break;
		case NOT_SUPPORTED:
		case FAILED:
			JoypleLogger.d(TAG+" onPurchaseResponse: failed so remove purchase request form local storage");
			
			AmazonIabService.mPurChasesListener.fail(new IabResult(-4007,"AMAZON_ERROR_PURCHASE_DAFAULT_FAIL",Galvano.getStaticContext()));
			
			break;
		// Other statuses make no listener call.
		default:
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse( final PurchaseUpdatesResponse purchaseUpdatesResponse )
	{
		final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

		JoypleLogger.d(TAG+" onPurchaseUpdatesResponse getRequestStatus:::"+ status);
		

		try {
			JoypleLogger.d(TAG+" onPurchaseUpdatesResponse purchaseUpdatesResponse.toJSON():::"+ String.valueOf(purchaseUpdatesResponse.toJSON()));
		} catch (JSONException e) {
		}
		
		
		switch( status )
		{
		case SUCCESSFUL:
			// Set user ID in Amazon IAP Manager
			amazonIapManager.setAmazonUserID(purchaseUpdatesResponse.getUserData().getUserId(),
					purchaseUpdatesResponse.getUserData().getMarketplace());

			// Process receipts
			List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
			// A null or empty receipt list skips handling, but paging below still runs.
			if(receipts != null && receipts.size()>0)
			{				
				for(Receipt receipt : receipts)
				{
					amazonIapManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData(),true);
				}
			}

			// Request the next page of updates
			if (purchaseUpdatesResponse.hasMore())
			{
				// Passing false asks only for updates since the last request. Each new page comes
				// back through this method, so paging goes on until hasMore is false.
				PurchasingService.getPurchaseUpdates(false);
			}
			
			
			break;
		// Failed or unsupported updates are dropped without notifying any listener.
		default:
			break;
		}
	}

	// Lazily initialized singleton using the holder class idiom
	private static final class AmazonPurchasingListenerHolder
	{
		public static AmazonPurchasingListener instance = null;

		static {
			// Runs once, when getInstance first touches this class, so every caller shares this
			// instance and its manager.
			instance = new AmazonPurchasingListener(new AmazonIapManager(Galvano.getStaticContext()));	
		}
	}

}
