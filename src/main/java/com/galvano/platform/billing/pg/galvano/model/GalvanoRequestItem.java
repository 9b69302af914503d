/*
 * Builds a purchase request for this payment path. Type "inapp" and 0 are fixed in the super call.
 * The market is PG_JOYPLE and the money type is USD. The create result has code 0 with an empty
 * message, the PG payload is empty, and no extra JSON is produced.
 */
package com.galvano.platform.billing.pg.galvano.model;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class GalvanoRequestItem extends ARequestItem {

    public GalvanoRequestItem(String prodcutId, String productName, String price, String developerPayload) {
        super(prodcutId, "inapp", productName, price, 0, developerPayload);
    }

    @Override
    public Market getMarket() {
        return Market.PG_JOYPLE;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }

    @Override
    public InAppItemResult getCreateResult() {
        return new InAppItemResult(0, "");
    }

    @Override
    public String getPGDeveloperPayload() {
        return "";
    }

    @Override
    public JSONObject toExtraJSON() {
        return null;
    }
}
