// Stand-in for the Play Billing Library 1.x API (outside code, a billing service), in the
// package where the project keeps its wrapper of it.
// The client answers at once through the static store. The default store is one where nothing is
// paid: it has no products, nothing is owned or was ever bought, every purchase flow ends
// cancelled by the user (1) and a consume finds nothing owned (8). There is no switch to pay:
// only code under src/test may install a Store of its own.
package com.galvano.platform.billing.pg.google.v1.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static class Store {
        public List<SkuDetails> skuDetails(SkuDetailsParams params) {
            return new ArrayList<>();
        }

        public List<Purchase> owned(String skuType) {
            return new ArrayList<>();
        }

        /** The latest purchase of each product, consumed ones too. */
        public List<Purchase> history(String skuType) {
            return new ArrayList<>();
        }

        /** Ends the purchase flow by calling listener. */
        public void purchase(BillingFlowParams params, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(1, null);
        }

        public int consume(String purchaseToken) {
            return 8;
        }
    }

    public static Store store = new Store();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(0);
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public int isFeatureSupported(String feature) {
        return 0;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(0, store.skuDetails(params));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(0, store.owned(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(0, store.history(skuType));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        store.purchase(params, listener);
        return 0;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(store.consume(purchaseToken), purchaseToken);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
