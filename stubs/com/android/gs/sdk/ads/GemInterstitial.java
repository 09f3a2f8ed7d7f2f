package com.android.gs.sdk.ads;

/** Stand-in for the Gem interstitial ad; the game shows none through it (nothing calls initInter). */
public class GemInterstitial {
    private static final GemInterstitial sApi = new GemInterstitial();

    public static GemInterstitial getAPI() {
        return sApi;
    }

    public void setInterstitialAdsListener(String placement, IGemInterstitialAdsListener listener) {
    }
}
