/*
 * Holds the user's ad-push and night-push settings together, each a PushStatus, in an immutable
 * pair.
 */
package com.galvano.platform.message.model;

/** The user's push settings: advertising push and night-time push. */
public class PushStatusInfo {
    /**
     * Either setting may be Hide when the game does not show it.
     */
    private final PushStatus adPushStatus;
    private final PushStatus nightPushStatus;

    public PushStatusInfo(PushStatus adPushStatus, PushStatus nightPushStatus) {
        this.adPushStatus = adPushStatus;
        this.nightPushStatus = nightPushStatus;
    }

    public PushStatus getAdPushStatus() {
        return adPushStatus;
    }

    public PushStatus getNightPushStatus() {
        return nightPushStatus;
    }
}
