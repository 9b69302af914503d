/*
 * Sends the HTTP GET request for maintenance info and turns the server answer into a
 * MaintenanceInfo result. It checks first that the common server URL has been set; when it is
 * empty, the request fails at once. The response handler sorts each answer into one of three
 * cases: parsed info, no info (returned as success with null), or a passed-on failure.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;

/**
 * Maintenance 네트워크 호출만 담당함
 */
class MaintenanceNetworkDataSource implements MaintenanceDataSource {
    /**
     * Prefix used in the log lines and passed to the response handler.
     */
    private static String TAG = "[MaintenanceNetwork]";
    /**
     * Singleton.
     */
    private static MaintenanceNetworkDataSource INSTANCE = null;

    private MaintenanceNetworkDataSource() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MaintenanceNetworkDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceNetworkDataSource();
        }

        return INSTANCE;
    }

    /**
     * Network request maintenanceinfo
     */
    @Override
    public void requestMaintenanceInfo(int gameCode, String language, String mcc, final IJoypleResultCallback<MaintenanceInfo> callback) {

        // An empty common server URL fails with -500 "JOYPLE_SERVER_NOT_INIT", and no request is
        // sent.
        if (JoypleServer.getInstance().getCommonServerUrl().equals("")) {
            callback.onResult(JoypleResult.<MaintenanceInfo>GetFailResult(-500, "JOYPLE_SERVER_NOT_INIT"));
        } else {
            ServerResponseHandler handler = new ServerResponseHandler(TAG, result -> {
                if (result.isSuccess()) {
                    // The content is parsed by the JSON constructor. A field that fails to parse
                    // still yields a success result, holding a partly filled object.
                    callback.onResult(JoypleResult.GetSuccessResult(new MaintenanceInfo(result.getContent())));
                } else if (result.getErrorCode() == -700) {
                    // -700: no maintenance info, treated as success without content.
                    // The repository caches this null, which clears any earlier maintenance
                    // info.
                    callback.onResult(JoypleResult.<MaintenanceInfo>GetSuccessResult(null));
                } else {
                    // All other errors pass through with their original code and message.
                    callback.onResult(JoypleResult.<MaintenanceInfo>GetFailResult(result));
                }
            });

            JoypleLogger.d(TAG + "Request Maintenance Info");
            // The request goes to the common server URL followed by "/urgent-notice/info".
            String requestMaintenanceURL = JoypleServer.getInstance().getCommonServerUrl() + "/urgent-notice/info";

            // The game code, language and MCC are sent as the query parameters "gcode", "lan" and
            // "mcc".
            JoypleHttpRequest request = new JoypleHttpRequest.Builder(requestMaintenanceURL)
                    .method(HttpMethod.GET)
                    .addParameter("gcode", gameCode)
                    .addParameter("lan", language)
                    .addParameter("mcc", mcc)
                    .build();

            // The handler built above receives the response once it arrives.
            JoypleHttpCall.call(request, handler);
        }
    }
}
