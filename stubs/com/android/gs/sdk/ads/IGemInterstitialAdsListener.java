package com.android.gs.sdk.ads;

/** Stand-in for the Gem ad SDK's interstitial listener. */
public interface IGemInterstitialAdsListener {
    void onInterstitialShown(String placement);

    void onInterstitialPreparedFailed(String placement, GemErrorCode errorCode);

    void onInterstitialPrepared(String placement);

    void onInterstitialClosed(String placement);

    void onInterstitialClicked(String placement);
}
