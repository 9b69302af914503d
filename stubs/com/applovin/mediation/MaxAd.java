// Stand-in for AppLovin MAX's MaxAd (outside code): the ad shown and what it earned.
package com.applovin.mediation;

public final class MaxAd {
    private final String networkName;
    private final double revenue;

    public MaxAd(String networkName, double revenue) {
        this.networkName = networkName;
        this.revenue = revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }
}
