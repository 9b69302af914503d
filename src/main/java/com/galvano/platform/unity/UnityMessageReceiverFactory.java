package com.galvano.platform.unity;

import com.galvano.platform.account.api.JoypleEvent;

/**
 * Package-private, so only classes in this package can call create.
 */
class UnityMessageReceiverFactory {
    // No receiver is mapped to any event, so callers always get null.
    public static UnityMessageReceiver create(JoypleEvent joypleEvent) {
        return null;
    }
}
