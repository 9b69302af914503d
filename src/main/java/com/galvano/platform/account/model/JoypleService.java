package com.galvano.platform.account.model;

/** An outside account linked to a platform user: its type ("google", ...) and its own user id. */
public class JoypleService {
    private final String mServiceType;
    private final String mThirdUserId;

    public JoypleService(String serviceType, String thirdUserId) {
        mServiceType = serviceType;
        mThirdUserId = thirdUserId;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public String getThirdUserId() {
        return mThirdUserId;
    }
}
