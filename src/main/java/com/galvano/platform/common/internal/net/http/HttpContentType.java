package com.galvano.platform.common.internal.net.http;

/** How a POST body is written: form fields, or one JSON object. */
public enum HttpContentType {
    FORM,
    JSON
}
