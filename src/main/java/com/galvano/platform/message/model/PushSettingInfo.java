package com.galvano.platform.message.model;

/** One push setting the game changes: its type, on or off, and whether a toast confirms it. */
public class PushSettingInfo {
    private final PushType pushType;
    private final boolean pushEnabled;
    private final boolean toastEnabled;

    public PushSettingInfo(PushType pushType, boolean pushEnabled, boolean toastEnabled) {
        this.pushType = pushType;
        this.pushEnabled = pushEnabled;
        this.toastEnabled = toastEnabled;
    }

    public PushType getPushType() {
        return pushType;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isToastEnabled() {
        return toastEnabled;
    }
}
