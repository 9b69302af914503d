/*
 * Builds tracker log payloads by log sub-type. Each constant carries a numeric sub id. FUNNEL and
 * ACCESS override getTrackerLog to start from the fields built by getCommonLog, then add their own
 * event fields and values read from the GalvanoCommonLogProperties singleton. Each payload wraps
 * its single record as element 0 of a "logs" array. UNKNOWN keeps the base getTrackerLog, which
 * returns null, so callers must handle a null payload for unmapped sub ids.
 */
package com.galvano.common.log.code;

import android.util.Log;

import com.galvano.common.log.GalvanoCommonLogProperties;
import com.galvano.common.log.touchevent.TouchEventManager;
import com.galvano.common.log.utils.DeviceInfoUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum LOG_SUB_ID {
    FUNNEL(1) {
        @Override
        public JSONObject getTrackerLog(int logId, Map<Object, Object> eventLogValue) throws JSONException {
            JSONObject sendJsonValues = new JSONObject();
            JSONArray data = new JSONArray();

            // This goes through super because getCommonLog is private to the enum and the constant
            // body is a subclass of it; subid comes out as 1 here.
            JSONObject logValue = super.getCommonLog();

            logValue.put("logid", logId);
            // A missing map key gives null from Map.get, and JSONObject.put with a null value
            // removes the key, so absent step fields are left out of the record.
            logValue.put("step_id", eventLogValue.get("step_id"));
            logValue.put("step_name", eventLogValue.get("step_name"));

            // JSONArray.put(index, value) returns the array itself, so the result is
            // {"logs":[record]} with exactly one record.
            sendJsonValues.put("logs", data.put(0, logValue));
            return sendJsonValues;
        }
    },
    ACCESS(2) {
        @Override
        public JSONObject getTrackerLog(int logId, Map<Object, Object> eventLogValue) throws JSONException {
            JSONObject sendJsonValues = new JSONObject();
            JSONArray data = new JSONArray();

            JSONObject logValue = super.getCommonLog();

            logValue.put("logid", logId);
            logValue.put("access_type_id", eventLogValue.get("access_type_id"));
            logValue.put("play_seconds", eventLogValue.get("play_seconds"));

            // Session fields come from the shared properties, not the event map, so they reflect
            // whatever was last stored there when this log is built.
            logValue.put("world_id", GalvanoCommonLogProperties.getInstance().getObject("world_id"));
            logValue.put("server_name", GalvanoCommonLogProperties.getInstance().getObject("server_name"));

            logValue.put("auth_method_id", GalvanoCommonLogProperties.getInstance().getObject("auth_method_id"));
            logValue.put("auth_account_name", GalvanoCommonLogProperties.getInstance().getObject("auth_account_name"));
            logValue.put("game_account_name", GalvanoCommonLogProperties.getInstance().getObject("game_account_name"));
            logValue.put("game_user_level", GalvanoCommonLogProperties.getInstance().getObject("game_user_level"));
            logValue.put("game_sub_user_name", GalvanoCommonLogProperties.getInstance().getObject("game_sub_user_name"));

            // Touch values are read from the TouchEventManager singleton at the moment this log is
            // built.
            logValue.put("tc", TouchEventManager.getInstance().getTotalCount());
            logValue.put("tl", TouchEventManager.getInstance().getTouchDetailInfo());

            sendJsonValues.put("logs", data.put(0, logValue));
            return sendJsonValues;
        }
    },
    UNKNOWN(999);

    private int logSubID;

    LOG_SUB_ID(int logid) {
        logSubID = logid;
    }

    public int getLogSubID() {
        return logSubID;
    }

    /**
     * This overloads the built-in valueOf(String). Any code other than 1 or 2, for example 3, maps
     * to UNKNOWN, whose id of 999 then differs from the input.
     */
    static public LOG_SUB_ID valueOf(int logSubID){
        switch (logSubID) {
            case 1: return FUNNEL;
            case 2: return ACCESS;
            default: return UNKNOWN;
        }
    }

    /**
     * Builds a new object on each call with the fields shared by every sub-type: identifiers and
     * settings from the properties singleton, device and OS details from DeviceInfoUtils, the
     * Android code from OS_ID, and the local time of the call.
     */
    private JSONObject getCommonLog() throws JSONException {
        JSONObject commonLog = new JSONObject();
        commonLog.put("subid", getLogSubID());
        // The ip field is written as an empty string here.
        commonLog.put("ip", "");
        Object gameId = GalvanoCommonLogProperties.getInstance().getObject("game_id");
        // A debug message is logged only when game_id is the JSONObject.NULL sentinel; the value
        // is still written, and JSONObject.NULL keeps the key present as a JSON null.
        if (gameId == JSONObject.NULL) {
            Log.d("TrackerTest", "gameId is null");
        }
        commonLog.put("game_id", gameId);
        commonLog.put("joyple_game_code", GalvanoCommonLogProperties.getInstance().getObject("joyple_game_code"));
        commonLog.put("game_build_version", GalvanoCommonLogProperties.getInstance().getObject("game_build_version"));
        commonLog.put("market_id", GalvanoCommonLogProperties.getInstance().getObject("market_id"));
        commonLog.put("os_id", OS_ID.AOS.getOS());
        commonLog.put("os_version", DeviceInfoUtils.getDeviceOSVersion());
        commonLog.put("device_id", GalvanoCommonLogProperties.getInstance().getObject("device_id"));
        commonLog.put("device_model", DeviceInfoUtils.getDeviceModel());
        commonLog.put("platform_device_type", GalvanoCommonLogProperties.getInstance().getObject("platform_device_type"));
        commonLog.put("mmp_type", GalvanoCommonLogProperties.getInstance().getObject("mmp_type"));
        commonLog.put("tracker_account_id", GalvanoCommonLogProperties.getInstance().getObject("tracker_account_id"));
        commonLog.put("third_party_mmp_id", GalvanoCommonLogProperties.getInstance().getObject("third_party_mmp_id"));
        commonLog.put("ad_id", GalvanoCommonLogProperties.getInstance().getObject("ad_id"));
        commonLog.put("client_log_time", DeviceInfoUtils.getCurrentLocalDate());
        commonLog.put("log_sdk_version", "2.2.3");
        commonLog.put("app_id", GalvanoCommonLogProperties.getInstance().getObject("package_name"));

        return commonLog;
    }

    /**
     * This base version applies to constants without a body, and JSONException from the overrides
     * propagates to the caller.
     */
    public JSONObject getTrackerLog(int logId,  Map<Object, Object> eventLogValue) throws JSONException {
        return null;
    }
}
