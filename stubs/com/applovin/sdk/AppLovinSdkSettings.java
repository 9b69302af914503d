// Stand-in for AppLovin's AppLovinSdkSettings (outside code): the stand-in's ads play no sound,
// so muting them changes nothing.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
    }
}
