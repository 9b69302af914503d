// Stand-in for the Facebook SDK's cloud-gaming DaemonRequest (outside code): the callback that
// gets the daemon's answer.
package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

public final class DaemonRequest {
    private DaemonRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
