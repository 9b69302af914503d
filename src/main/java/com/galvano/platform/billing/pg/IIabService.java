package com.galvano.platform.billing.pg;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * One payment service (a store or a web payment) as JoypleBillingService drives it. Each call
 * answers its callback once.
 */
public interface IIabService {
    void startIabService(IJoypleResultCallback<Void> callback);

    boolean isIabServiceInitialized();

    void stopIabService();

    void requestItemDetails(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback);

    /** The purchases the store still holds (not consumed), and those bought outside the game. */
    void requestPurchase(IJoypleResultCallback<IabInventory> callback);

    void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback);

    /** extra is the server's payment token answer, or null on markets that need none. */
    void buyItem(Activity activity, ARequestItem requestItem, JSONObject extra, IJoypleResultCallback<APurchase> callback);

    void buyItemWithExternalPayment(String productId, String userKey, String orderId, IJoypleResultCallback<APurchase> callback);

    void consume(APurchase purchase, IJoypleResultCallback<Void> callback);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();
}
