/*
 * Describes one debug log entry and turns it into a JSON report. The Builder collects the api id,
 * the method name, and an optional class name and data map, and build() copies them into the
 * instance. getJsonInfo combines these with app and device details from the properties singleton
 * and DeviceInfoUtils. It also adds a per-app counter kept in SharedPreferences, which each call
 * reads and then increments.
 */
package com.galvano.common.log.extra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.common.log.GalvanoCommonLogProperties;
import com.galvano.common.log.utils.DeviceInfoUtils;
import com.galvano.common.log.utils.LocalLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraLogInfo {

    private int apiID;
    private String className;
    private String methodName;
    private Map<String, Object> data;

    private ExtraLogInfo(Builder builder) {
        apiID = builder.apiID;
        className = builder.className;
        methodName = builder.methodName;
        data = builder.data;
    }

    /**
     * Errors are caught and logged, so the method returns the fields added before any failure
     * instead of throwing. With a null activity, app_id is omitted, count is 0 and nothing is
     * saved.
     */
    public JSONObject getJsonInfo(Activity activity) {

        JSONObject jsonObject = new JSONObject();
        JSONObject device = new JSONObject();
        try {
            jsonObject.put("project", "JoypleTracker");
            jsonObject.put("market", GalvanoCommonLogProperties.getInstance().getObject("market_id"));
            jsonObject.put("type", "aos");
            if (activity != null) {
                jsonObject.put("app_id", activity.getPackageName());
            }
            jsonObject.put("sdk_version", "2.2.3");
            jsonObject.put("game_code", GalvanoCommonLogProperties.getInstance().getObject("game_id"));
            jsonObject.put("class_name", className);
            jsonObject.put("method_name", methodName);
            jsonObject.put("api_id", apiID);

            device.put("udid", GalvanoCommonLogProperties.getInstance().getObject("device_id"));
            device.put("version", DeviceInfoUtils.getDeviceOSVersion());
            device.put("model", DeviceInfoUtils.getDeviceModel());
            device.put("name", DeviceInfoUtils.getDeviceModel());
            device.put("rooting", DeviceInfoUtils.isRooted() ? 1 : 0);

            // The device object is stored as its JSON string, so consumers receive this nested
            // document as text, not as a nested object.
            jsonObject.put("device", device.toString());
            jsonObject.put("create_date", DeviceInfoUtils.getCurrentLocalDate());
            // The value sent is the one before incrementing, and count+1 is stored: the first call
            // sends 0 and saves 1, and the next sends 1 and saves 2.
            int count = getDebugCount(activity);
            jsonObject.put("count", count);
            setDebugCount(activity, ++count);

            // The data map is optional; without it, the data key is left out.
            if (data != null) {
                JSONObject dataObject = new JSONObject();
                mapToJSON(dataObject, data);
                jsonObject.put("data", dataObject);
            }

        } catch (Exception e) {
            LocalLog.i("getSendLogJSONObject::JSONException=" + e);
        }

        return jsonObject;
    }

    /**
     * Copies entries recursively: a value that is itself a Map becomes a nested JSONObject, and
     * anything else is put as is, so {a:{b:1}} gives {"a":{"b":1}}. The cast assumes nested maps
     * have String keys, and a JSONException stops the loop with only the entries copied so far.
     */
    private void mapToJSON(JSONObject dataObject, Map<String, Object> data) {
        try {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value instanceof Map) {
                    JSONObject mapObject = new JSONObject();
                    mapToJSON(mapObject, (Map<String, Object>) value);
                    dataObject.put(key, mapObject);
                } else {
                    dataObject.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDebugCount(Context context,  int count) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("JoypleTracker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("DebugCount", count);
        // commit() writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    private int getDebugCount(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences pref = context.getSharedPreferences("JoypleTracker", Context.MODE_PRIVATE);
        return pref.getInt("DebugCount", 0);
    }

    public static class Builder {
        private int apiID;
        private String className;
        private String methodName;
        private Map<String, Object> data;

        /**
         * Only apiID and methodName are required; className and data stay null unless set through
         * the chainable methods, which return this.
         */
        public Builder(int apiID, String methodName) {
            this.apiID = apiID;
            this.methodName = methodName;
        }

        public Builder className(String className) {
            this.className = className;
            return this;
        }

        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        /**
         * Fields are copied by reference, so later changes to the data map passed in show up in
         * built instances.
         */
        public ExtraLogInfo build() {
            return new ExtraLogInfo(this);
        }
    }
}
