// Stand-in for the Facebook SDK's GraphResponse (outside code): an answer's object or array, or
// its error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject object;
    private final JSONArray array;
    private final FacebookRequestError error;

    public GraphResponse(JSONObject object, JSONArray array, FacebookRequestError error) {
        this.object = object;
        this.array = array;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public JSONArray getJSONArray() {
        return array;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
