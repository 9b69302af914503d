package com.galvano.platform.common.notice.maintenance;

import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.RequestRunner;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.GalvanoResponseHandler;
import com.galvano.platform.JoypleThreadManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;

import org.json.JSONObject;

/**
 * Maintenance 네트워크 호출만 담당함
 */
class MaintenanceNetworkDataSource implements MaintenanceDataSource {
    private static String TAG = "[MaintenanceNetwork]";
    /**
     * Singleton. The thread manager passed on the first getInstance call is kept, and later
     * arguments are ignored.
     */
    private static MaintenanceNetworkDataSource INSTANCE = null;
    private JoypleThreadManager joypleThreadManager;

    private MaintenanceNetworkDataSource(JoypleThreadManager joypleThreadManager) {
        this.joypleThreadManager = joypleThreadManager;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MaintenanceNetworkDataSource getInstance(JoypleThreadManager joypleThreadManager) {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceNetworkDataSource(joypleThreadManager);
        }

        return INSTANCE;
    }

    /**
     * Network request maintenanceinfo
     */
    @Override
    public void requestMaintenanceInfo(int gameCode, String language, String mcc, final JoypleResultCallback<MaintenanceInfo> callback) {

        // Without a common server URL this fails with -500 "JOYPLE_SERVER_NOT_INIT" and sends no
        // request. This callback runs on the calling thread, not the main thread.
        if (JoypleServer.getInstance().getCommonServerUrl().equals("")) {
            callback.onResult(JoypleResult.<MaintenanceInfo>getFailResult(-500, "JOYPLE_SERVER_NOT_INIT"));
        } else {
            GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
                @Override
                public void onSuccessEvent(GalvanoEvent event, JSONObject result) {
                    // A malformed body still yields success with partly filled info, because
                    // MaintenanceInfo only logs parse errors.
                    executeCallback(callback, JoypleResult.getSuccessResult(new MaintenanceInfo(result)));
                }

                @Override
                public void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage) {
                    // -700: no maintenance info, treated as success without content
                    if (errorCode == -700) {
                        // The repository caches this null, which clears any earlier maintenance
                        // info.
                        executeCallback(callback, JoypleResult.<MaintenanceInfo>getSuccessResult(null));
                    } else {
                        executeCallback(callback, JoypleResult.<MaintenanceInfo>getFailResult(errorCode, errorMessage));
                    }
                }
            };

            JoypleLogger.d(TAG + "Request Maintenance Info");
            // The endpoint is relative to the common server URL. Game code, language and MCC go as
            // gcode, lan and mcc.
            String requestMaintenanceURL = JoypleServer.getInstance().getCommonServerUrl() + "/urgent-notice/info";

            AbstractRequest.Builder builder = new AbstractRequest.Builder(requestMaintenanceURL)
                    .method(HttpMethod.GET)
                    .addParameters("gcode", gameCode)
                    .addParameters("lan", language)
                    .addParameters("mcc", mcc);

            RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(builder);

            GalvanoResponseHandler handler = new GalvanoResponseHandler(new GalvanoEvent[]{GalvanoEvent.GLOBAL_ACCESS_BRANCH, GalvanoEvent.GLOBAL_ACCESS_BRANCH_FAILED}, receiver);

            requestRunner.call(handler);
        }
    }

    /**
     * Results from the request are delivered on the main thread, so callbacks may touch UI.
     */
    private <T> void executeCallback(final JoypleResultCallback<T> callback, final JoypleResult<T> resultObject) {
        joypleThreadManager.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultObject);
            }
        });
    }
}
