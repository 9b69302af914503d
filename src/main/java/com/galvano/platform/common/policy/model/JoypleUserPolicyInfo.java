package com.galvano.platform.common.policy.model;

/** A user's answer to one policy: agreed or not. */
public class JoypleUserPolicyInfo {
    private final PolicyType mType;
    private final boolean mAgreePolicy;

    public JoypleUserPolicyInfo(PolicyType type, boolean agreePolicy) {
        mType = type;
        mAgreePolicy = agreePolicy;
    }

    public PolicyType getType() {
        return mType;
    }

    public boolean isAgreePolicy() {
        return mAgreePolicy;
    }
}
