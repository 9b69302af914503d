// Stand-in for the ElbeLor SDK's reward (outside code): what an interstitial grants the player.
package com.elbelor.sdk;

public class VPReward {

    private final String name;
    private final int quantity;

    public VPReward(String name, int quantity) {
        this.name = name;
        this.quantity = quantity;
    }

    public String getName() { return name; }

    public int getQuantity() { return quantity; }
}
