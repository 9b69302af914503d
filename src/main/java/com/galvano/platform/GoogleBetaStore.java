/*
 * Reuses all of GoogleStore's behaviour but reports the Google beta market instead.
 */
package com.galvano.platform;

public class GoogleBetaStore extends GoogleStore {
    @Override
    public GameInfoManager.Market getMarket() {
        return GameInfoManager.Market.GOOGLE_BETA;
    }
}
