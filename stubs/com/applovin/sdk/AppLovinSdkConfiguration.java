// Stand-in for AppLovin's AppLovinSdkConfiguration (outside code): the country is the device's.
package com.applovin.sdk;

import java.util.Locale;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
