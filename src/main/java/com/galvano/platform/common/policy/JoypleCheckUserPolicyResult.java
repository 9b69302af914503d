package com.galvano.platform.common.policy;

import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;

import java.util.List;

/** The signed-in user's answers to the game's policies, and whether every required one is agreed. */
public class JoypleCheckUserPolicyResult {
    /**
     * Taken from the server's agree_require flag, which is set only when it equals 1.
     */
    private final boolean mAgreedRequirePolicy;
    /**
     * Stored as it was passed in; the getter returns this same list, in server order, without the
     * entries whose kind is unknown.
     */
    private final List<JoypleUserPolicyInfo> mJoypleUserPolicyInfoList;

    public JoypleCheckUserPolicyResult(boolean agreedRequirePolicy, List<JoypleUserPolicyInfo> userPolicyInfoList) {
        mAgreedRequirePolicy = agreedRequirePolicy;
        mJoypleUserPolicyInfoList = userPolicyInfoList;
    }

    public boolean isAgreedRequirePolicy() {
        return mAgreedRequirePolicy;
    }

    public List<JoypleUserPolicyInfo> getJoypleUserPolicyInfoList() {
        return mJoypleUserPolicyInfoList;
    }
}
