package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.internal.net.http.ResponseListener;

/** Sends a request off the main thread; the listener hears back on that worker thread. */
public final class JoypleHttpCall {

    private JoypleHttpCall() {
    }

    public static void call(JoypleHttpRequest request, ResponseListener listener) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON,
                new JSONRequestRunner(request, listener));
    }
}
