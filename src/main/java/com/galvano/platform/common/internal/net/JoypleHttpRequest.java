/*
 * Holds one server request built by a Builder and gives OkHttp its URL, headers and body when
 * asked. The request keeps the Builder's own maps rather than copies, so anything added to the
 * Builder after build() also shows in requests already built. getUrl adds GET parameters and then
 * applies rewrite. getHeader adds credentials by request type each time it is called.
 * getRequestBody and getRequestBodyStr encode the same parameters, as form fields or as JSON.
 */
package com.galvano.platform.common.internal.net;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One request to a game server. A GET carries its parameters in the query string; a POST carries
 * them as form fields, or as one JSON object with HttpContentType.JSON.
 *
 * When the system property galvano.server is set (for example http://127.0.0.1:18080), every URL
 * goes to that scheme, host and port instead, its path and query kept.
 */
public class JoypleHttpRequest implements HttpRequest {
    public static final String SERVER_PROPERTY = "galvano.server";
    static final String HEADER_CLIENT_SECRET = "Client-Secret";
    static final String HEADER_AUTHORIZATION = "Authorization";
    /** The device info ("sdk-version=...; jdid=...; ...") that tells the servers the device. */
    public static final String HEADER_DEVICE = "joyple_device";
    /**
     * The charset parameter makes OkHttp encode the JSON string as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String mUrl;
    private final HttpMethod mMethod;
    private final HttpRequestType mRequestType;
    private final HttpContentType mContentType;
    private final Map<String, Object> mParameters;
    private final Map<String, String> mHeaders;

    private JoypleHttpRequest(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mRequestType = builder.mRequestType;
        mContentType = builder.mContentType;
        mParameters = builder.mParameters;
        mHeaders = builder.mHeaders;
    }

    public static class Builder {
        private final String mUrl;
        /**
         * With no setters called, a request is a GET of type API, so it carries no credential
         * headers, and its content type is FORM.
         */
        private HttpMethod mMethod = HttpMethod.GET;
        private HttpRequestType mRequestType = HttpRequestType.API;
        private HttpContentType mContentType = HttpContentType.FORM;
        /**
         * Insertion order fixes the order of the query string, the form and the body text; a
         * repeated name replaces its value but keeps its first position.
         */
        private final Map<String, Object> mParameters = new LinkedHashMap<>();
        private final Map<String, String> mHeaders = new LinkedHashMap<>();

        public Builder(String url) {
            mUrl = url;
        }

        public Builder method(HttpMethod method) {
            mMethod = method;
            return this;
        }

        public Builder requestType(HttpRequestType requestType) {
            mRequestType = requestType;
            return this;
        }

        /** The same as requestType, under the name the ad code calls. */
        public Builder reqeustType(HttpRequestType requestType) {
            return requestType(requestType);
        }

        public Builder contentType(HttpContentType contentType) {
            mContentType = contentType;
            return this;
        }

        /** A null value is sent as an empty one. */
        public Builder addParameter(String name, Object value) {
            mParameters.put(name, value == null ? "" : value);
            return this;
        }

        /** Adds every field of the object as a parameter. */
        public Builder parameters(JSONObject parameters) {
            if (parameters != null) {
                for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // opt returns the raw value, so a JSON null arrives as JSONObject.NULL rather
                    // than the empty string addParameter uses, and String.valueOf later sends it
                    // as the text null.
                    mParameters.put(key, parameters.opt(key));
                }
            }
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }

        public JoypleHttpRequest build() {
            return new JoypleHttpRequest(this);
        }
    }

    @Override
    public HttpMethod getMethod() {
        return mMethod;
    }

    @Override
    public String getUrl() {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, so a bad URL fails here
        // and not in the Builder.
        HttpUrl url = HttpUrl.get(mUrl);
        // Only GET puts parameters in the query. For a POST the URL stays as given. E.g. a=1, b=2
        // on a bare path gives ?a=1&b=2, added after any query the URL already has.
        if (mMethod == HttpMethod.GET && !mParameters.isEmpty()) {
            HttpUrl.Builder builder = url.newBuilder();
            for (Map.Entry<String, Object> parameter : mParameters.entrySet()) {
                builder.addQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
            }
            url = builder.build();
        }
        return rewrite(url).toString();
    }

    /** The URL on the server that galvano.server names, or the URL itself when it is unset. */
    public static HttpUrl rewrite(HttpUrl url) {
        // The property is read on every call, so setting or clearing it affects the next URL
        // built.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    @Override
    public Map<String, String> getHeader() {
        // Works on a copy, so credentials never enter the stored map, and a caller's header with
        // the same name is overwritten by them.
        Map<String, String> headers = new LinkedHashMap<>(mHeaders);
        if (mRequestType == HttpRequestType.COMMON || mRequestType == HttpRequestType.AUTHORIZATION) {
            headers.put(HEADER_CLIENT_SECRET, JoypleGameInfoManager.GetInstance().getClientSecret());
            headers.put(HEADER_DEVICE, DeviceUtilsManager.GetInstance().getEntireDeviceInfo());
        }
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        // Without a main context or a stored token, an AUTHORIZATION request is sent with the
        // secret and device headers but no Authorization header.
        if (mRequestType == HttpRequestType.AUTHORIZATION && context != null) {
            String accessToken = JoypleSharedPreferenceManager.getAccessToken(context);
            if (accessToken != null) {
                headers.put(HEADER_AUTHORIZATION, "Bearer " + accessToken);
            }
        }
        return headers;
    }

    @Override
    public RequestBody getRequestBody() {
        // The JSON body is built from getRequestBodyStr, so the logged text and the sent body are
        // the same.
        if (mContentType == HttpContentType.JSON) {
            return RequestBody.create(getRequestBodyStr(), JSON);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> parameter : mParameters.entrySet()) {
            // FormBody url-encodes each name and value; String.valueOf turns the number 5 into
            // "5".
            form.add(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        return form.build();
    }

    @Override
    public String getRequestBodyStr() {
        if (mContentType == HttpContentType.JSON) {
            // Each entry becomes a field of one object, e.g. a=1 and b="x" give {"a":1,"b":"x"}.
            return new JSONObject(mParameters).toString();
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> parameter : mParameters.entrySet()) {
            if (text.length() > 0) text.append('&');
            // This text is not url-encoded, unlike the form body, so a=1 and b="x y" give a=1&b=x
            // y.
            text.append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        return text.toString();
    }
}
