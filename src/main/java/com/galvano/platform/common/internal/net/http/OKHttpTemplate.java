/*
 * Sends one HTTP request described by an HttpRequest through one OkHttpClient shared by all
 * instances and returns the response body as text. getResponse builds the request from the URL and
 * headers, and adds a body only for POST. It then runs the call synchronously and logs both sides
 * at DEBUG level. Finally it either returns the body or throws OkHttpException for a non-2xx
 * status.
 */
package com.galvano.platform.common.internal.net.http;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpTemplate {
    private final HttpRequest mJoypleHttpRequest;
    /**
     * Created by the first constructor call and reused by every later instance, so its protocol
     * and timeout settings apply to every request made here.
     */
    private static OkHttpClient sClient;

    OKHttpTemplate(HttpRequest joypleHttpRequest) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
        }
        mJoypleHttpRequest = joypleHttpRequest;
    }

    public String getResponse() throws IOException, OkHttpException {
        final Request.Builder builder = getOKHttpReqsutBuilder();

        // Any other method leaves the builder at its default, which OkHttp sends as a GET with no
        // body.
        if (mJoypleHttpRequest.getMethod() == HttpMethod.POST) {
            builder.post(mJoypleHttpRequest.getRequestBody());
        }
        try (Response response = sClient.newCall(builder.build()).execute()) {
            // A response body can be read only once, so it is kept in this local and reused for
            // the log, the return value and the exception.
            String body = (response.body() != null) ? response.body().string() : "";
            httpLog(response, body);
            // isSuccessful covers codes 200 to 299; a 404, for example, falls through to the throw
            // with its body attached.
            if (response.isSuccessful()) {
                return body;
            }
            throw new OkHttpException(response.code(), response.message(), body);
        }
    }

    private Request.Builder getOKHttpReqsutBuilder() throws IOException {
        final Request.Builder builder = new Request.Builder().url(mJoypleHttpRequest.getUrl());
        final Map<String, String> headers = mJoypleHttpRequest.getHeader();
        // addHeader keeps earlier values, so every map entry is sent; a null value fails
        // requireNonNull with NullPointerException.
        for (String key : headers.keySet()) {
            builder.addHeader(key, Objects.requireNonNull(headers.get(key)));
        }
        return builder;
    }

    /**
     * The request body shown comes from the HttpRequest's own text form, not from the OkHttp
     * request.
     */
    private void httpLog(Response response, String body) {
        if (JoypleLogger.getLogLevel() == LogLevel.DEBUG) {
            final Request request = response.request();

            JoypleLogger.i("------------------------- HTTP Request -------------------------------------------------------");
            JoypleLogger.i("URL: %s", request.url());
            JoypleLogger.i("Method: %s", request.method());
            JoypleLogger.i("[Headers]\n%s", getArrangeHeaders(request.headers()));
            JoypleLogger.i("[RequestBody]\n%s", mJoypleHttpRequest.getRequestBodyStr());
            JoypleLogger.i("----------------------------------------------------------------------------------------------");

            JoypleLogger.i("------------------------- HTTP Response ------------------------------------------------------");
            JoypleLogger.i("responseCode: %d", response.code());
            JoypleLogger.i("[Headers]\n%s", getArrangeHeaders(response.headers()));
            JoypleLogger.i("[ResponseBody]\n%s", body);
            JoypleLogger.i("----------------------------------------------------------------------------------------------");
        }
    }

    /**
     * Puts each header on its own line as name:value, in order, so a repeated name appears once
     * per value; no headers give an empty string.
     */
    private String getArrangeHeaders(Headers headers) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < headers.size(); i++) {
            builder.append(headers.name(i));
            builder.append(":");
            builder.append(headers.value(i));
            builder.append("\n");
        }

        return builder.toString();
    }
}
