/*
 * Builds and sends the HTTP requests to the in-app-ad server: the network list for init, a unit's
 * ad entries, and logs for load failures, other ad events and skipped ads. The base URL comes from
 * the platform server config, falling back to the live or QA address by server mode. The two
 * fetches pass the server's JSON to the caller through ServerResponseHandlerWithIAA. The log posts
 * only write their outcome to logcat and catch their own exceptions, so logging never reports back
 * to the caller.
 */
package com.galvano.platform.iaa;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONObject;

public class JoypleIAAServerApi
{
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleIAAServerApi.class);

    /**
     * These addresses are used only when the platform server config gives no IAA URL.
     */
    public static final String LIVE_URL = "https://iaa-api.publisher.example";
    public static final String QA_URL = "https://iaa-api-qa.publisher-qa.example";
    public static final String SKIP_LOG_PATH = "/v2/logs/ad-skip";

    public static void Init(IJoypleResultCallback<JSONObject> callback)
    {
        String url = getIAAUrl() + "/v2/ad-networks";
        // No character is sent at init, so the header carries an empty character id.
        String userInfo = getHeaderWithGameUserInfo(null);

        JoypleHttpRequest req =
                new JoypleHttpRequest.Builder(url)
                        .method(HttpMethod.GET)
                        .reqeustType(HttpRequestType.COMMON)
                        .addHeader("Game-User-Info", userInfo)
                        .build();

        JoypleHttpCall.call(req, new ServerResponseHandlerWithIAA(TAG + "Init", callback));
    }

    public static void LoadRewardedAd(
            String userKey,
            String adUnitId,
            JoypleGameCharacter gameCharacterInfo,
            IJoypleResultCallback<JSONObject> callback)
    {
        // JoypleIAAImpl sends both rewarded and interstitial loads here. The unit id and user key
        // go as query parameters.
        String url = getIAAUrl() + "/v2.1/ads";
        String userInfo = getHeaderWithGameUserInfo(gameCharacterInfo);

        JoypleHttpRequest req =
                new JoypleHttpRequest.Builder(url)
                        .method(HttpMethod.GET)
                        .reqeustType(HttpRequestType.COMMON)
                        .addHeader("Game-User-Info", userInfo)
                        .addParameter("ad_unit_id", adUnitId)
                        .addParameter("userkey", userKey)
                        .build();

        JoypleHttpCall.call(req, new ServerResponseHandlerWithIAA(TAG + "loadRewardedAd", callback));
    }

    public static void LogEventWithLoadFailed(JoypleIAAData data, int errorCode, String errorMessage)
    {
        // A null message is sent as empty. A message over 100 characters is cut to its first 100,
        // so a 150-character message loses its last 50.
        if(errorMessage == null)
        {
            errorMessage = "";
        }
        if(errorMessage.length() > 100)
        {
            errorMessage = errorMessage.substring(0, 100);
            JoypleLogger.d("Error Message Length is more than 100"
                    + "\nSubstring 0 to 100, Result Message is " + errorMessage);
        }

        Bundle extras = new Bundle();
        // The error code is sent as a string, like the message.
        extras.putString("error_code", String.valueOf(errorCode));
        extras.putString("error_message", errorMessage);

        LogEvent(data, EAdEventType.LOAD_FAILED, extras);
    }

    public static void LogEvent(
            JoypleIAAData data,
            EAdEventType type)
    {
        LogEvent(data, type, null);
    }

    public static void LogEvent(
            JoypleIAAData data,
            EAdEventType type,
            Bundle extras)
    {
        // Any exception while building or queuing the log is dropped, so callers of the log
        // methods never see an error.
        try{
            String urlPath = "/v2/logs/ad-network-types/";
            // The network type's enum name ends the path, giving for example
            // .../ad-network-types/ADMOB for an AdMob entry.
            String url = getIAAUrl() + urlPath + data.getAdNetworkType().name();

            // The entry's own log fields form the body, and the event type and any extras are
            // added to that same object.
            JSONObject jsonObject = data.getLogEventInfo();
            jsonObject.put("ad_event_type", type.name());

            if(extras != null)
            {
                for(String key : extras.keySet())
                {
                    // Extras become top-level body fields and overwrite any of the entry's fields
                    // with the same key.
                    jsonObject.put(key, extras.get(key));
                }
            }

            String userInfo = getHeaderWithGameUserInfo(
                    JoypleGameInfoManager.GetInstance().getIAAGameCharacterInfo());

            JoypleHttpRequest req =
                    new JoypleHttpRequest.Builder(url)
                            .method(HttpMethod.POST)
                            .reqeustType(HttpRequestType.API)
                            .contentType(HttpContentType.JSON)
                            .addHeader("Game-User-Info", userInfo)
                            .parameters(jsonObject)
                            .build();

            // The response is only written to logcat and never reported to anyone else.
            // Logs go out one at a time on the ordered thread, so the server gets them in event order.
            JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new JSONRequestRunner(req,
                    new ServerResponseHandlerWithIAA(
                            TAG+"LogClickEvent",
                            new IJoypleResultCallback<JSONObject>()
                            {
                                @Override
                                public void onResult(JoypleResult<JSONObject> result)
                                {
                                    if(!result.isSuccess())
                                    {
                                        Log.d(TAG, "LogClickEvent Failed!!!"
                                                + "\nErrorCode : " + result.getErrorCode()
                                                + ", ErrorMsg : " + result.getErrorMessage());
                                    }
                                    else
                                    {
                                        Log.d(TAG, "LogClickEvent Success!!!");
                                    }
                                }
                            })));
        }
        catch(Exception ignore)
        {
        }
    }

    /** Tells the ad server that the game gave a reward without showing the unit's ad, and why. */
    public static void LogAdSkipEvent(AdSkipEventType type, String adUnitId, String userKey)
    {
        try
        {
            // A skip log has no ad entry behind it, so the unit id and user key are sent in the
            // body directly.
            JSONObject body = new JSONObject()
                    .put("ad_unit_id", adUnitId)
                    .put("ad_event_type", type.name())
                    .put("userkey", userKey);

            JoypleHttpRequest req =
                    new JoypleHttpRequest.Builder(getIAAUrl() + SKIP_LOG_PATH)
                            .method(HttpMethod.POST)
                            .requestType(HttpRequestType.API)
                            .contentType(HttpContentType.JSON)
                            .addHeader("Game-User-Info", getHeaderWithGameUserInfo(
                                    JoypleGameInfoManager.GetInstance().getIAAGameCharacterInfo()))
                            .parameters(body)
                            .build();

            JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new JSONRequestRunner(req,
                    new ServerResponseHandlerWithIAA(TAG + "LogAdSkipEvent", result ->
                            Log.d(TAG, "LogAdSkipEvent " + (result.isSuccess() ? "Success" : "Failed " + result.getErrorCode())))));
        }
        catch (Exception e)
        {
            // Errors while building the skip log go to logcat only.
            Log.d(TAG, "LogAdSkipEvent " + e);
        }
    }

    private static String getIAAUrl()
    {
        // A null or empty configured URL falls back to the live or QA address, chosen by server
        // mode.
        String url = JoypleServer.getInstance().getIAAServerUrl();
        if (TextUtils.isEmpty(url))
        {
            url = JoypleGameInfoManager.GetInstance().isLiveServer() ? LIVE_URL : QA_URL;
        }
        return url;
    }

    private static String getHeaderWithGameUserInfo(JoypleGameCharacter gameCharacterInfo)
    {
        // Without a character the header still sends a character id field, left empty.
        return gameCharacterInfo != null
                ? gameCharacterInfo.getHeaderValue()
                : "character_id=;";
    }
}
