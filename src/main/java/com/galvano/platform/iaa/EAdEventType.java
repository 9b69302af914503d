/*
 * Names the events an ad can report over its life, from loading to reward.
 */
package com.galvano.platform.iaa;

public enum EAdEventType {
    SHOWED,
    AD_VALUE_RECEIVED,
    TIMEOUT,
    LOAD_FAILED,
    COMPLETED,
    STOPPED,
    EARNED_REWARD,
    CLICKED,
    LOADED,
}
