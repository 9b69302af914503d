// Stand-in for the User Messaging Platform's ConsentRequestParameters (outside code): a request
// with no settings.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
