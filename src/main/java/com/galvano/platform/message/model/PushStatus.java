package com.galvano.platform.message.model;

/**
 * A push setting as the game shows it. The value is what the push server keeps: 1 on, 2 off;
 * Hide (a setting the game does not show) is never sent.
 */
public enum PushStatus {
    ShowAndActive(1),
    ShowAndDeactive(2),
    Hide(0);

    private final int value;

    PushStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
