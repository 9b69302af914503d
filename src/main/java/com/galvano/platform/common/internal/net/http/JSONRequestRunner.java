package com.galvano.platform.common.internal.net.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends one request through OKHttpTemplate on the calling thread and hands the listener the body
 * as JSON, or the failure: -500 when no answer came, -611 when the body is not a JSON object.
 */
public class JSONRequestRunner implements Runnable {
    public static final int NETWORK_ERROR = -500;
    public static final int JSON_PARSE_ERROR = -611;

    private final HttpRequest mRequest;
    private final ResponseListener mListener;

    public JSONRequestRunner(HttpRequest request, ResponseListener listener) {
        mRequest = request;
        mListener = listener;
    }

    @Override
    public void run() {
        String body;
        try {
            body = new OKHttpTemplate(mRequest).getResponse();
        } catch (OkHttpException e) {
            mListener.onFail(e);
            return;
        } catch (IOException | RuntimeException e) {
            mListener.onFail(new OkHttpException(NETWORK_ERROR, String.valueOf(e), ""));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            mListener.onFail(new OkHttpException(JSON_PARSE_ERROR, "JOYPLE_SERVER_JSON_PARSE_ERROR", body));
            return;
        }
        mListener.onComplete(json);
    }
}
