/*
 * Parses a JSON string from a web page, shaped like the sample below, into a game deep link, an
 * action type, an auth string and a param object. All parsing happens once in the constructor, and
 * the getters and GetIntentData only read the stored fields. Parse failures are logged rather than
 * thrown, so fields that were not reached stay null.
 */
package com.galvano.platform.common.webview;

import android.content.Intent;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONException;
import org.json.JSONObject;

class JoypleWebActionData {

    /**
     *
     {
         "deeplink":"JoypleAppScheme://",
         "joyple":{
             "action":"",
             "auth":"",
             "param":{ }
         }
     }
     */
    enum eActionType
    {
        webview_close,              // WebView를 닫음
        webview_loading_close,      // Loading 및 WebView를 닫음
        change_auth_type,           // 로그인 구분 재설정
        pg_complete,                // PG결제 완료
        pg_fail,                    // PG결제 실패
    }

    private String mGameDeepLink;
    private eActionType mActionType;
    private String mAuth;
    private JSONObject mParam;

    private String mRawData;

    private static String TAG = JoypleUtil.GetClassTagName(JoypleWebActionData.class);

    /**
     * If data is not valid JSON, every field except mRawData stays null. If the "joyple" object is
     * absent, the action, auth and param stay null. optString yields an empty string for a missing
     * key, not null.
     */
    JoypleWebActionData(String data)
    {
        JoypleLogger.d(TAG + data);

        mRawData = data;

        String actionTypeString = "";
        try {
            JSONObject json = new JSONObject(data);
            mGameDeepLink = json.optString("deeplink");

            JSONObject jsonObject = json.optJSONObject("joyple");
            if (jsonObject != null) {
                mAuth = jsonObject.optString("auth");
                mParam = jsonObject.optJSONObject("param");

                actionTypeString = jsonObject.optString("action");
                // valueOf needs the exact, case-sensitive constant name. An empty or unknown
                // action throws IllegalArgumentException, caught below, but mAuth and mParam are
                // already set by then.
                mActionType = eActionType.valueOf(actionTypeString);
            }
        } catch (JSONException e) {
            JoypleLogger.e(TAG + "Json Parsing Error");
        } catch(IllegalArgumentException exception) {
            JoypleLogger.e(TAG + "not find JOYPLE ACTION ENUM! (" + actionTypeString + ")");
        }
    }

    /**
     * Builds an Intent that carries only the deep link, under the "deeplink" extra. The extra is
     * null when JSON parsing failed before the deep link was read.
     */
    public Intent GetIntentData()
    {
        Intent data = new Intent();
        data.putExtra("deeplink", mGameDeepLink);

        return data;
    }

    /**
     * Null when the JSON was invalid, the "joyple" object was missing, or the action did not match
     * a constant, so callers must check for null.
     */
    public eActionType getActionType() {
        return mActionType;
    }
    public JSONObject getParam() {
        return mParam;
    }

}
