package com.galvano.platform.common.internal.net.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;

/** What OKHttpTemplate sends. */
public interface HttpRequest {
    HttpMethod getMethod();

    String getUrl();

    Map<String, String> getHeader() throws IOException;

    RequestBody getRequestBody();

    /** The body as text, for the debug log. */
    String getRequestBodyStr();
}
