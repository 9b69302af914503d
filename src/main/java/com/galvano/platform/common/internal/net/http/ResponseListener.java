package com.galvano.platform.common.internal.net.http;

import org.json.JSONObject;

/** Receives a request's outcome on the worker thread that ran it. */
public interface ResponseListener {
    /** A 2xx answer whose body is a JSON object. */
    void onComplete(JSONObject response);

    /** A non-2xx answer, an unreadable body, or no answer at all. */
    void onFail(OkHttpException exception);
}
