package com.galvano.platform.common.policy.model;

/**
 * The kinds of policy a game asks its users to agree to; the servers name them by these names.
 * SERVICE and SERVICE_AD are the terms of service (without or with the ad notice), which a user
 * must agree to; AD (ad information) and NIGHT_PUSH (night-time push) are optional.
 */
public enum PolicyType {
    SERVICE,
    SERVICE_AD,
    AD,
    NIGHT_PUSH
}
