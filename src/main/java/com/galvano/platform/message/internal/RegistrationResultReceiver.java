package com.galvano.platform.message.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries push token results from the messaging service to the one who registered for them, on
 * the handler's thread. A result without data arrives with an empty bundle.
 */
public class RegistrationResultReceiver extends ResultReceiver {

    public interface IRegistrationReceiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private IRegistrationReceiver receiver;

    public RegistrationResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(IRegistrationReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData == null ? new Bundle() : resultData);
        }
    }
}
