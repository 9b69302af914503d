/*
 * Names the analytics providers a caller can pick; the helper handles only FACEBOOK.
 */
package com.galvano.platform.analytics;

/**
 * Analytics 종류
 */
public enum JoypleAnalyticsType {
    NONE, FACEBOOK, GOOGLE;
}
