package com.galvano.platform.message.model;

/** The device's push token and the service that issued it. */
public class RegistrationID {
    public enum TYPE {
        FCM
    }

    private final TYPE type;
    private final String registrationId;

    public RegistrationID(TYPE type, String registrationId) {
        this.type = type;
        this.registrationId = registrationId;
    }

    public TYPE getType() {
        return type;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
