// Stand-in for the Play Billing Library 1.x API (outside code, a billing service), in the
// package where the project keeps its wrapper of it.
// A product's details: the store's JSON object, checked when it is made.
package com.galvano.platform.billing.pg.google.v1.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String json;

    public SkuDetails(String json) throws JSONException {
        new JSONObject(json);
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }
}
