package com.galvano.tracker.unity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Conversions for the strings that Unity passes to JoypleTrackerPlugin.
 */
public class Utils {

  /**
   * Reads a JSON object such as {"f1":1234,"f2":"boss clear"} into a map of its top-level fields
   * (JSON null becomes null). Null, empty or non-JSON text gives null.
   */
  public static Map<Object, Object> StringToMap(String json) {
    if (json == null || json.isEmpty())
      return null;
    try {
      JSONObject object = new JSONObject(json);
      Map<Object, Object> map = new HashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, object.isNull(key) ? null : object.get(key));
      }
      return map;
    } catch (JSONException e) {
      Log.i("JoypleTracker", "StringToMap::JSONException=" + e);
      return null;
    }
  }
}
