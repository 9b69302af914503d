/*
 * Adapts a billing client to the IIabService interface: it connects the client, reads owned
 * purchases and product details, launches purchases and consumes them, and turns each reply into
 * an IabResult or IabInventory for the caller's listener. Each request is wrapped in a Runnable
 * and passed to executeServiceRequest, which runs it at once when connected or first reconnects
 * and runs it from the setup callback. A purchase is split in two: launchPurchaseFlow saves the
 * item, listener and payment key in fields, and onPurchasesUpdated reads them when the result
 * arrives and then clears them. A lock-guarded flag lets only one purchase flow or parallel detail
 * query run at a time.
 */
package com.galvano.platform.billing.google;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.galvano.platform.Galvano;
import com.galvano.platform.JoypleSharedPreferenceManager;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.billing.google.api.BillingClient;
import com.galvano.platform.billing.google.api.BillingClientStateListener;
import com.galvano.platform.billing.google.api.BillingFlowParams;
import com.galvano.platform.billing.google.api.ConsumeResponseListener;
import com.galvano.platform.billing.google.api.Purchase;
import com.galvano.platform.billing.google.api.PurchasesUpdatedListener;
import com.galvano.platform.billing.google.api.SkuDetails;
import com.galvano.platform.billing.google.api.SkuDetailsParams;
import com.galvano.platform.billing.google.api.SkuDetailsResponseListener;
import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIabService implements IIabService, PurchasesUpdatedListener {
	private final static String TAG = "[GoogleIabService] ";

	/**
	 * The constructor assigns _billingClient later on the UI thread, so it is null until that
	 * Runnable has run; stopIabService sets it back to null.
	 */
	private Activity _activity;
	private BillingClient _billingClient;

	/**
	 * Guards _asyncInProgress and _asyncOperation, so the check and the set in flagStartAsync
	 * happen as one step.
	 */
	private final Object _asyncInProgressLock = new Object();
	boolean _asyncInProgress = false;
	/**
	 * Holds the name of the operation that owns the flag, used only in the "already in progress"
	 * message; it is empty when the flag is free.
	 */
	private String _asyncOperation = "";

	/**
	 * Set true only by a setup callback with code 0 and set false when the service disconnects;
	 * executeServiceRequest reads it to decide whether to reconnect first.
	 */
	private boolean _isServiceConnected;
	/**
	 * Stays -1 until the first setup callback, so isIabServiceInitialized is false before any
	 * setup has finished.
	 */
	private int _billingClientResponseCode = -1;

	/**
	 * These three fields hold the purchase in progress between launchBillingFlow and the
	 * onPurchasesUpdated callback, which reads them and then clears them.
	 */
	private JoypleInAppItem _requestItem;
	private IIabCallback.OnPurchaseListener _purchaseListener;
	private String _paymentKey;

	/**
	 * These fields are shared by the batches of one parallel detail query: the batch count, the
	 * number of callbacks received so far, the last non-zero response code, and a queue of the
	 * lists that came back.
	 */
	private int _requestItemInfoSize = 0;
	private AtomicInteger _getItemInfoCnt;
	private AtomicInteger _requestResponseCode;
	private long _totalRAM = 0;

	private BlockingQueue<List<SkuDetails>> _receviceItemList;

	public GoogleIabService(Activity activity) {
		_activity = activity;
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_billingClient = BillingClient.newBuilder (_activity)
						.setListener (GoogleIabService.this)
						.build ();
			}
		});

		ActivityManager activityManager = (ActivityManager) _activity.getSystemService (Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			ActivityManager.MemoryInfo mMemoryInfo  = new ActivityManager.MemoryInfo ();
			activityManager.getMemoryInfo (mMemoryInfo);
			// Converts bytes to MiB (1024 × 1024); a device with 4 GiB reports 4096, which is
			// above the 2100 threshold in enableParallelItemDetal.
			_totalRAM = mMemoryInfo.totalMem  / 1048576L;
		}
	}

	@Override
	public boolean isIabServiceInitialized() {
		// Both parts are needed: the code records whether the last setup succeeded, and the flag
		// drops to false after a disconnect even though the code stays 0.
		return (_billingClientResponseCode == 0) && _isServiceConnected;
	}

	@Override
	public void startIabService(final IIabCallback.OnInitListener initListener) {
		Runnable executeOnSuccess = new Runnable() {
			@Override
			public void run() {
				// Runs inside the setup callback, after _billingClientResponseCode holds the
				// latest setup code, so the listener sees the real outcome.
				if (_billingClientResponseCode == 0) {
					initListener.success (new IabResult(0, "Setup successful.", _activity));

				} else {
					initListener.fail (new IabResult(_billingClientResponseCode, "Google Error ( "+ _billingClientResponseCode +" )", _activity));
				}
			}
		};
        startServiceConnection(executeOnSuccess);
	}

	@Override
	public void stopIabService() {
		JoypleLogger.d(TAG + "Destroying GoogleIabService.");

		// endConnection runs only on a ready client; a client that is not ready is kept and stays
		// non-null.
		if (_billingClient != null && _billingClient.isReady()) {
			_billingClient.endConnection();
			_billingClient = null;
		}
	}

	@Override
	public void queryPurchases(final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		Runnable queryPurchaseRequest = new Runnable () {
			@Override
			public void run() {
				long t = System.currentTimeMillis();

				// This call returns its result directly, not through a callback, so the logged
				// elapsed time covers the whole in-app query.
				Purchase.PurchasesResult purchasesResult = _billingClient.queryPurchases ("inapp");
				JoypleLogger.i(TAG + "Querying purchases elapsed time: " + (System.currentTimeMillis() - t) + "ms");

				if (purchasesResult.getResponseCode () != 0) {
					int responeCode = purchasesResult.getResponseCode();

					String errorMsg = "queryPurchases() got an error response code : " + responeCode;
					JoypleLogger.w(TAG + errorMsg);

					queryInventoryListener.fail(new IabResult(purchasesResult.getResponseCode (), errorMsg, _activity));
				} else {
					IabInventory inv = new IabInventory();

					/*
					 * Consume 이 필요한 구입내역
					 */
					for (Purchase purchase : purchasesResult.getPurchasesList ()) {
						// A purchase whose JSON fails to parse is dropped from the inventory, and
						// the loop goes on with the rest.
						try {
							JoypleLogger.i(TAG + "Not Consume purchases Item Info : " + purchase.toString());
							IabPurchase iabPurchase = new IabPurchase("inapp", purchase.getOriginalJson(), purchase.getSignature());
							inv.addPurchase(iabPurchase);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

                    /*
					 *  구독 상품
                     */
					if (areSubscriptionsSupported ()) {
						Purchase.PurchasesResult subscriptionPurchaseResult = _billingClient.queryPurchases("subs");

						if (subscriptionPurchaseResult.getResponseCode () == 0
								&& subscriptionPurchaseResult.getPurchasesList () != null) {

							for (Purchase purchase : subscriptionPurchaseResult.getPurchasesList ()) {
								try {
									JoypleLogger.i(TAG + "Subscription purchases Item Info : " + purchase.toString());
									IabPurchase iabPurchase = new IabPurchase("subs", purchase.getOriginalJson (), purchase.getSignature ());
									inv.addPurchase (iabPurchase);
								} catch (JSONException e) {
									e.printStackTrace ();
								}
							}
						} else {
							JoypleLogger.e(TAG + "Got an error response trying to query subscription purchases");
						}
					}

					queryInventoryListener.success(inv);
				}
			}
		};

		executeServiceRequest(queryPurchaseRequest);
	}

	@Override
	public void queryItemDetails(final boolean isSubscription, final List<String> productIds, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		// Parallel batching is chosen only for large lists on devices with enough memory; all
		// other cases send one request.
		if (enableParallelItemDetal (productIds)) {
			queryItemDetailsWithParallel (isSubscription, productIds, queryInventoryListener);
		} else {
			queryItemDetailsWithSerial (isSubscription, productIds, queryInventoryListener);
		}
	}

	private boolean enableParallelItemDetal(List<String> productIds) {
		boolean enableParallel = false;
		// For example, 45 IDs on a 4096 MiB device go parallel, the same 45 IDs on 2048 MiB go
		// serial, and 20 IDs always go serial. A null list also passes this check.
		if (productIds == null || productIds.size () > 20) {
			JoypleLogger.w ("[GoogleIabService] Memory : " + _totalRAM);
			if (_totalRAM > 2100L) {
				enableParallel = true;
			}
		}

		return enableParallel;
	}

	private void queryItemDetailsWithSerial(final boolean isSubscription, final List<String> productIds, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		Runnable queryItemDetailsRequest = new Runnable() {
			@Override
			public void run() {
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				// The whole ID list goes in one request, and this path does not take the async
				// flag.
				params.setSkusList (productIds);

				if (isSubscription) {
					params.setType("subs");
				} else {
					params.setType("inapp");
				}

				_billingClient.querySkuDetailsAsync (params.build (), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
						/*
						 *  상품 정보 요청에 대한 정보를 받아 옴.
						 *  Caution!! responseCode 가 OK 인 상태에서 skuDetailsList 가 널일 수 있다.
						 */

						if(responseCode != 0) {
							queryInventoryListener.fail (new IabResult (responseCode, "Google Error ( " + responseCode + " )", _activity));
						} else {
							IabInventory inv = new IabInventory();

							// An OK code with a null list still reports success, with an empty
							// inventory.
							if (skuDetailsList != null) {
								IabSkuDetails detail;
								for(SkuDetails product : skuDetailsList) {
									try {
										detail = new IabSkuDetails(product.getType(), product.getOriginalJson());
										inv.addSkuDetails(detail);

									} catch (JSONException e) {
										e.printStackTrace();

									}
								}
							}

							queryInventoryListener.success(inv);;
						}
					}
				});
			}
		};

		executeServiceRequest(queryItemDetailsRequest);
	}

	private void queryItemDetailsWithParallel (final boolean isSubscription, final List<String> productIds, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		try {
			// The flag stays set until the last batch callback releases it, so no other flagged
			// operation can start while batches are still out.
			flagStartAsync("queryItemDetails");
		} catch (IabAsyncInProgressException e) {
			queryInventoryListener.fail(e.getResult());
			return;
		}

		Runnable queryItemDetailsRequest = new Runnable() {
			@Override
			public void run() {
				JoypleLogger.w(TAG + "Start ");

				ArrayList<ArrayList<String>> packs = new ArrayList<ArrayList<String>>();

				// The list is split into groups of 20. For example, 45 IDs give n = 2 and mod = 5,
				// which makes the packs [0,20), [20,40) and [40,45).
				int n = productIds.size () / 20;
				int mod = productIds.size () % 20;
				for (int i = 0; i < n; i++) {
					final ArrayList<String> tempList = new ArrayList<> ();
					for (String s: productIds.subList (i * 20, i * 20 + 20)) {
						tempList.add (s);
					}
					packs.add (tempList);
				}

				if (mod != 0) {
					final ArrayList<String> tempList = new ArrayList<> ();
					for (String s: productIds.subList (n * 20, n * 20 + mod)) {
						tempList.add (s);
					}
					packs.add (tempList);
				}

				// These fields are reset for each parallel query; the async flag keeps a second
				// parallel query from replacing them while callbacks are pending.
				_requestItemInfoSize = packs.size ();
				_getItemInfoCnt = new AtomicInteger (0);
				_requestResponseCode = new AtomicInteger (0);
				// The queue capacity equals the number of packs, and each batch puts at most once,
				// so put does not block.
				_receviceItemList = new ArrayBlockingQueue <> (_requestItemInfoSize);

				int cnt = 0;
				for (ArrayList<String> productPartList: packs) {
					cnt++;
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					params.setSkusList (productPartList);

					if (isSubscription) {
						params.setType("subs");
					} else {
						params.setType("inapp");
					}

					JoypleLogger.w(TAG + "Run ItemDetail Thread Cnt : "   + cnt );
					_billingClient.querySkuDetailsAsync(params.build (), new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(final int responseCode, final List<SkuDetails> skuDetailsList) {
							if (responseCode != 0) {
								JoypleLogger.w(TAG + "Error : " + responseCode);
								// Only the most recent non-zero code is kept; any failing batch
								// makes the whole query fail with that code.
								_requestResponseCode.set (responseCode);
							} else if (skuDetailsList == null) {
								JoypleLogger.w(TAG + "Error : " + responseCode);
							} else {
								JoypleLogger.w(TAG + "가져온 아이템 갯수 : " + skuDetailsList.size());
								try {
									_receviceItemList.put (skuDetailsList);
								} catch (InterruptedException e) {
									e.printStackTrace ();
								}

							}

							// Every callback increments the counter, whether it succeeded or
							// failed, so the result is built exactly when the counter reaches the
							// pack count.
							int totalItemInfoCnt = _getItemInfoCnt.incrementAndGet ();
							JoypleLogger.w(TAG + "total : "   + totalItemInfoCnt);

							if (totalItemInfoCnt == _requestItemInfoSize) {
								if (_requestResponseCode.get () != 0) {
									_receviceItemList = null;
									flagEndAsync();
									queryInventoryListener.fail (new IabResult (_requestResponseCode.get (), "Google Error ( " + _requestResponseCode.get () + " )", _activity));
								} else {
									List<SkuDetails> resultItemInfo = new ArrayList<> ();
									// The merged items follow the order in which callbacks
									// arrived, not the order of the packs.
									while (!_receviceItemList.isEmpty ()) {
										resultItemInfo.addAll (_receviceItemList.poll ());
									}

									IabInventory inv = new IabInventory();
									IabSkuDetails detail;
									for(SkuDetails product : resultItemInfo) {
										try {
											detail = new IabSkuDetails(product.getType(), product.getOriginalJson());
											inv.addSkuDetails(detail);

										} catch (JSONException e) {
											e.printStackTrace();

										}
									}

									_receviceItemList = null;
									flagEndAsync();
									queryInventoryListener.success (inv);
								}
							}
						}
					});
				}
			}
		};

		executeServiceRequest(queryItemDetailsRequest);
	}

	@Override
	public void launchPurchaseFlow(Activity activity, final JoypleInAppItem item, final String paymentKey, JSONObject extraJson, final IIabCallback.OnPurchaseListener purChasesListener) {
		try {
			flagStartAsync("launchPurchaseFlow");
		} catch (IabAsyncInProgressException e) {
			purChasesListener.fail(e.getResult());
			return;
		}

		// In-app items launch at once; any other type first checks the owned purchases for a
		// conflicting subscription.
		if (item.getItemType ().equals ("inapp")) {
			purchaseFlow (item, paymentKey, purChasesListener);
		} else {
			queryPurchases (new IIabCallback.OnQueryInventoryListener() {
				@Override
				public void success(IabInventory inventory) {
					boolean launching = true;

					if (inventory != null && inventory.getAllPurchases () != null) {
						for (IabPurchase purchase : inventory.getAllPurchases ()) {
							if (purchase.getItemType ().equals ("subs")) {
								if (purchase.getProductId ().equals (item.getProductId ())) {
									// A launch is blocked only when the same subscription product
									// is already owned under a user key other than the one logged
									// in now; the same user may go ahead.
									if(!purchase.getUserKey ().equals (Profile.getLoginUserKey ())) {
										JoypleLogger.d(TAG + "Purchase Data : " + purchase.toString());
										launching = false;
										break;
									}
								}
							}
						}
					}

					if (!launching) {
						// The flag is released before failing, so the caller can try another
						// operation.
						flagEndAsync ();

						String msg = "You already own a subscription product.";
						IabResult payResult = new IabResult(-3421, msg, Galvano.getStaticContext ());
						purChasesListener.fail (payResult);
					} else {
						purchaseFlow (item, paymentKey, purChasesListener);
					}
				}

				@Override
				public void fail(IabResult result) {
					flagEndAsync ();
					purChasesListener.fail (result);
				}
			});
		}
	}

	private void purchaseFlow(final JoypleInAppItem item, final String paymentKey, final IIabCallback.OnPurchaseListener purChasesListener) {
		Runnable launchPurchaseReqeust = new Runnable () {
			@Override
			public void run() {
				// Saved before launching because the result comes back separately through
				// onPurchasesUpdated, which needs the item type, payment key and listener.
				_requestItem = item;
				_purchaseListener = purChasesListener;
				_paymentKey = paymentKey;

				// The payload has the form paymentKey#userKey#productId; for example "pk#u1#gem"
				// becomes "pk#u1#gem#type#playerId" when the stored login type is AuthType.KAKAO.
				StringBuilder developerPayload = new StringBuilder (paymentKey);
				developerPayload.append ("#").append (Profile.getLoginUserKey ()).append ("#").append(item.getProductId ());

				String authTypeStr = JoypleSharedPreferenceManager.getLoginType(Galvano.sContext);
				if (!TextUtils.isEmpty(authTypeStr)) {
					// valueOf throws IllegalArgumentException if the stored string does not name
					// an AuthType constant.
					AuthType authType = AuthType.valueOf(authTypeStr);
					JoypleLogger.d(TAG + "user_purchase_data authType : " + authType);
					if (authType == AuthType.KAKAO) {
						developerPayload.append ("#").append (authType.getLoginType ()).append ("#").append (Galvano.getInstance ().getKakaoPlayerId ());
					}
				}

				BillingFlowParams prucahseParams = BillingFlowParams.newBuilder()
						.setSku(item.getProductId())
						.setType(item.getItemType())
						.setDeveloperPayload (developerPayload.toString ())
						.build();

				// The flow is launched on the Activity given to the constructor, not the one
				// passed to launchPurchaseFlow.
				_billingClient.launchBillingFlow(_activity, prucahseParams);
			}
		};

		executeServiceRequest(launchPurchaseReqeust);
	}


	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always returns false; purchase results arrive through onPurchasesUpdated instead of
		// activity results.
		return false;
	}

	@Override
	public void consume(final List<IabPurchase> purchases, final IIabCallback.OnConsumeListener consumeListener) {
		Runnable consumeRequest = new Runnable() {
			@Override
			public void run() {
				// Only the first purchase is consumed; the listener gets the full input list with
				// a single result for that one.
				final IabPurchase purchase = purchases.get(0);

				_billingClient.consumeAsync(purchase.getToken (), new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse (int responseCode, String purchaseToken) {
						List<IabResult> results = new ArrayList<IabResult>();
						if (responseCode == 0) {
							results.add(new IabResult(0, "Successful consume of productId : " + purchase.getProductId(), _activity));
						} else {
							results.add(new IabResult(responseCode, "Google Error ( " + responseCode + " )", _activity));
						}
						consumeListener.OnConsumeFinishedListener(purchases, results) ;
					}
				});
			}
		};
		
		executeServiceRequest(consumeRequest);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
		// The flag is cleared first, even when no listener is stored, so a new purchase can start
		// whatever the outcome.
		flagEndAsync();

		if (responseCode == 0) {
			if (purchases != null && purchases.size () != 0) {
				// Only the first purchase in the update is turned into an IabPurchase and
				// reported.
				Purchase purchase = purchases.get(0);
				JoypleLogger.w(TAG + "purchase data " + purchase.toString());

				try {
					if (_purchaseListener != null) {
						IabPurchase iabPurchase = new IabPurchase(_requestItem.getItemType (), purchase.getOriginalJson (), purchase.getSignature ());

						// Missing payment and user keys are filled from the saved request and the
						// logged-in profile.
						if (ObjectUtils.isEmpty (iabPurchase.getPaymentKey())) {
							iabPurchase.setPaymentKey (_paymentKey);
						}

						if (ObjectUtils.isEmpty (iabPurchase.getUserKey())) {
							iabPurchase.setUserKey (Profile.getLoginUserKey ());
						}

						// The custom order ID is built after both fills, so it uses the filled
						// keys, for example "pk.u1".
						if (ObjectUtils.isEmpty (iabPurchase.getOrderId ())) {
							JoypleLogger.d(TAG + "For Promo code!!");
							iabPurchase.setCustomOrderId(iabPurchase.getPaymentKey() + "." + iabPurchase.getUserKey());
						}

						_requestItem = null;
						_paymentKey = null;

						_purchaseListener.success(iabPurchase);
						_purchaseListener = null;
					}
				} catch (JSONException e) {
					JoypleLogger.e(TAG + "Failed to parse purchase data.");
					e.printStackTrace();
					if (_purchaseListener != null) {
						_requestItem = null;
						_paymentKey = null;

						_purchaseListener.fail(new IabResult(-3502, "Failed to parse purchase data.", _activity));
						_purchaseListener = null;
					}
				}
			} else {
				if (_purchaseListener != null) {
					_requestItem = null;
					_paymentKey = null;

					_purchaseListener.fail(new IabResult(-3508, "IAB returned null purchaseData", _activity));
					_purchaseListener = null;
				}
			}
		} else if (responseCode == 1) {
			JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");

			if (_purchaseListener != null) {
				_requestItem = null;
				_paymentKey = null;

				_purchaseListener.fail(new IabResult(1, "User canceled.", _activity));
				_purchaseListener = null;
			}
		} else {
			JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + responseCode);

			if (_purchaseListener != null) {
				_purchaseListener.fail(new IabResult(responseCode, "Google Error ( " + responseCode + " )", _activity));
				_purchaseListener = null;

				_requestItem = null;
			}
		}
	}

	/**
	 * Connects the billing client on the UI thread and runs executeOnSuccess once setup has finished.
	 *
	 * @param executeOnSuccess runs after setup, whatever the response code
	 */
	private void startServiceConnection(final Runnable executeOnSuccess) {
		// startConnection is called from the UI thread, like the client's construction in the
		// constructor.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_billingClient.startConnection(new BillingClientStateListener() {
							@Override
							public void onBillingSetupFinished(int billingResponseCode) {
								Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
								if (billingResponseCode == 0) {
									_isServiceConnected = true;
								}
								// The code is stored even on failure, so the Runnable from
								// startIabService can report it.
								_billingClientResponseCode = billingResponseCode;

								// The Runnable runs whatever the setup code is, so a request
								// queued by executeServiceRequest runs even if setup failed.
								if (executeOnSuccess != null) {
									executeOnSuccess.run ();
								}
							}

							@Override
							public void onBillingServiceDisconnected() {
								_isServiceConnected = false;
							}
						});
			}
		});
	}

	private void executeServiceRequest(Runnable runnable) {
		// When not connected, the request runs later from the setup callback instead of on the
		// calling thread.
		if (_isServiceConnected) {
			runnable.run();
		} else {
			// If billing service was disconnected, we try to reconnect 1 time
			startServiceConnection(runnable);
		}
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		synchronized (_asyncInProgressLock) {
			// Checking and setting under the same lock means only one of two racing callers can
			// take the flag; the other gets the exception.
			if (_asyncInProgress) {
				String message = "Can't start async operation (" + operation + ") because another async operation (" + _asyncOperation + ") is in progress.";
				throw new IabAsyncInProgressException(new IabResult(3, message, _activity));
			}

			_asyncOperation = operation;
			_asyncInProgress = true;
			JoypleLogger.d(TAG + "Starting async operation: " + operation);
		}
	}

	private void flagEndAsync() {
		synchronized (_asyncInProgressLock) {
			JoypleLogger.d(TAG + "Ending async operation: " + _asyncOperation);
			_asyncOperation = "";
			_asyncInProgress = false;
		}
	}

	/**
	 * Returns a value indicating whether or not the billing client supports subscriptions
	 *
	 * @return boolean indicating whether subscriptions are supported
	 */
	public boolean areSubscriptionsSupported () {
		// A non-zero code means subscriptions cannot be used here, whether because they are
		// unsupported or because of an error, and this returns false.
		int responseCode = _billingClient.isFeatureSupported("subscriptions");
		if (responseCode != 0) {
			Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
		}

		return responseCode == 0;
	}

	/**
	 * Carries a ready-made IabResult, so callers can pass e.getResult() straight to their fail
	 * listener.
	 */
	public static class IabAsyncInProgressException extends Exception {
		private IabResult _result;

		public IabAsyncInProgressException(IabResult result) {
			super(result.getMessage());
			_result = result;
		}

		public IabResult getResult() {
			return _result;
		}
	}
}
