/*
 * Builds a GET request for the notice list carrying the game code, language and mcc, and sends it
 * through one shared helper. The plain request uses the COMMON request type. The user request uses
 * AUTHORIZATION and adds row_limit and page to the same base parameters. The helper passes a
 * failed result on to the callback unchanged, and wraps a successful JSON envelope in
 * JoypleNoticeInfos, which does the parsing.
 */
package com.galvano.platform.common.notice;

import android.app.Activity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * The game's notices from the system server, parsed into JoypleNoticeInfos (text, image, banner
 * and web view notices). Callbacks arrive on the main thread.
 */
public class JoypleNoticeManager {
    /**
     * Joined with each public method's name to label the ServerResponseHandler for that call.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleNoticeManager.class);

    /**
     * GET gcode, lan, mcc (and, for the signed-in user, row_limit and page): the envelope with
     * noticeList, imageNoticeList, bannerNoticeList and webviewNoticeList.
     */
    static final String NOTICE_LIST_PATH = "/notice/list";

    private JoypleNoticeManager() {
    }

    /**
     * The holder class is loaded only on the first GetInstance call, so the JVM's class
     * initialisation creates the single instance lazily and once.
     */
    private static final class Holder {
        static final JoypleNoticeManager INSTANCE = new JoypleNoticeManager();
    }

    public static JoypleNoticeManager GetInstance() {
        return Holder.INSTANCE;
    }

    public void RequestNoticeInfos(Activity activity, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        // Only the three base parameters are sent; no paging is asked for.
        request(builder().requestType(HttpRequestType.COMMON), "RequestNoticeInfos", callback);
    }

    /** The signed-in user's notices, rowLimitNum of each kind on page pageNum. */
    public void RequestNoticeInfosWithUserData(Activity activity, int rowLimitNum, int pageNum, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        // The paging parameters go on after the base parameters that builder() has already added.
        request(builder().requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("row_limit", rowLimitNum)
                .addParameter("page", pageNum), "RequestNoticeInfosWithUserData", callback);
    }

    private static JoypleHttpRequest.Builder builder() {
        // A new builder is made on every call, so gcode, lan and mcc are read when the request is
        // made, not cached.
        return new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + NOTICE_LIST_PATH)
                .method(HttpMethod.GET)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
                .addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc());
    }

    private static void request(JoypleHttpRequest.Builder builder, String desc, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        // build() runs only here, after the caller has added its own parameters and request type.
        JoypleHttpCall.call(builder.build(), new ServerResponseHandler(TAG + desc, result -> {
            if (!result.isSuccess()) {
                // The failure result goes to the callback as it is; nothing in it is parsed.
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult(new JoypleNoticeInfos(result.getContent())));
        }));
    }
}
