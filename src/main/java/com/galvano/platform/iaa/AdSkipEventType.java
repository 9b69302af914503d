package com.galvano.platform.iaa;

/**
 * Why the game gave a reward without showing an ad: the player skipped it (e.g. with a skip
 * ticket), or holds an ad-free pass. Sent by name to the ad server's skip log.
 */
public enum AdSkipEventType {
    SKIP,
    AD_FREE
}
