// Stand-in for the Play Billing Library 1.x API (outside code, a billing service), in the
// package where the project keeps its wrapper of it.
// A product's details: the store's JSON, whose "type" is "inapp" or "subs".
package com.galvano.platform.billing.pg.google.v1.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String json;
    private final String type;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.type = new JSONObject(json).optString("type");
    }

    public String getType() {
        return type;
    }

    public String getOriginalJson() {
        return json;
    }
}
