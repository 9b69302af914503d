// Stand-in for AppLovin's AppLovinSdkSettings (outside code): whether ads play muted.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    public boolean muted;

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
