// Stand-in for the Play Billing Library 1.x API (outside code, a billing service), in the
// package where the project keeps its wrapper of it.
package com.galvano.platform.billing.pg.google.v1.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases);
}
