// Stand-in for the ElbeLor SDK's helpers (outside code). The serialized form that the game's
// scripts send is a JSON object whose values are strings, e.g. {"name":"kim","level":"3"}.
package com.elbelor.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkUtils {

    public static boolean isSerializedData(String value) {
        if (value == null) return false;
        try {
            JSONObject json = new JSONObject(value);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                if (!(json.get(keys.next()) instanceof String)) return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The pairs of the serialized form; text not in that form gives an empty map. */
    public static Map<String, String> parseSerializedData(String value) {
        Map<String, String> map = new HashMap<>();
        if (!isSerializedData(value)) return map;
        try {
            JSONObject json = new JSONObject(value);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }
}
