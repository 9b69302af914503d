/*
 * Wraps two calls to the Joyple server. Each is sent through JoypleHttpCall with a
 * ServerResponseHandler, and its answer comes back asynchronously through an
 * IJoypleResultCallback. Both calls go through the JoypleServer singleton: the config request sets
 * its branch URL and, when the scope asks for "domain", hands it the returned domain object, while
 * the Google-link check builds its URL from the singleton's common server URL. The device id sent
 * by the second call comes from DeviceUtilsManager, which holds "" until its initialize has run.
 */
package com.galvano.platform.common.server;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class JoypleServerService {
    private final static String TAG = JoypleUtil.GetClassTagName(JoypleServerService.class);

    public static void RequestGlobalServerInfo(Server branchServer, String scope, final IJoypleResultCallback<JSONObject> callback) {
        // The branch URL is stored before the request is sent, so it stays set even when the
        // request later fails.
        JoypleServer.getInstance().setBranchUrl(branchServer);
        // GET on the branch server's config path, with the scope and the current game version as
        // query parameters and the AUTHORIZATION request type.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(branchServer.getServerURL() + "/v2/config")
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("scope", scope)
                .addParameter("game_version", JoypleGameInfoManager.GetInstance().getGameVer())
                .build();
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestGlobalServerInfo", result -> {
                try {
                    // A failed result goes to the caller unchanged and leaves JoypleServer's
                    // server table untouched.
                    if (!result.isSuccess()) {
                        callback.onResult(result);
                        return;
                    }

                    // This is a substring test, so any scope string that has "domain" anywhere in
                    // it updates the server table.
                    if (scope.contains("domain")) {
                        JoypleServer.getInstance().setSevers(result.getContent().getJSONObject("domain"));
                    }
                    callback.onResult(result);
                } catch (Exception e) {
                    // getJSONObject throws when "domain" is missing or is not an object; any such
                    // exception is reported as failure -611 instead of the server result.
                    callback.onResult(JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
                }
            })
        );
    }

    public static void requestExistGoogleUser(final IJoypleResultCallback<Boolean> callback) {
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/user/get-google-link-user";
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("jdid", DeviceUtilsManager.GetInstance().getDeviceId())
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestExistGoogleUser", result -> {
                if (!result.isSuccess()) {
                    // Error code -100: no linked user, reported as a successful "false"
                    if (result.getErrorCode() == -100) {
                        callback.onResult(JoypleResult.GetSuccessResult(false));
                        return;
                    }

                    // Every other failure is rewrapped as a fail result typed for the Boolean
                    // callback.
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }
                // Any successful answer means a linked user exists.
                callback.onResult(JoypleResult.GetSuccessResult(true));
            })
        );
    }
}
