package com.galvano.platform.message.model;

/** The kinds of push a user can switch: advertising push and night-time push. */
public enum PushType {
    AD,
    NIGHT_PUSH
}
