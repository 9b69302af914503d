// Stand-in for the Facebook SDK's LoggingBehavior (outside code).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
