package com.galvano.platform.common.internal.net.http;

/**
 * Which credentials a request carries: COMMON sends the game's client secret, AUTHORIZATION adds
 * the signed-in user's access token when there is one, API sends neither.
 */
public enum HttpRequestType {
    COMMON,
    AUTHORIZATION,
    API
}
