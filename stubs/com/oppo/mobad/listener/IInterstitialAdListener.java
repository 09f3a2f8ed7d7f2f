package com.oppo.mobad.listener;

/** Stand-in for the Oppo ad SDK's interstitial listener. */
public interface IInterstitialAdListener {
    void onAdReady();

    void onAdFailed(String errMsg);

    void onAdShow();

    void onAdClick();

    void onAdDismissed();

    void onVerify(int eventCode, String msg);
}
