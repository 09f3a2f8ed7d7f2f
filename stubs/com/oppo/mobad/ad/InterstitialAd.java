package com.oppo.mobad.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.mobad.listener.IInterstitialAdListener;

/**
 * Stand-in for the Oppo interstitial ad (ad services are not rebuilt): loadAd reports ready;
 * showAd puts a plain coloured panel in the container and reports it shown. The player's close
 * is the listener's onAdDismissed.
 */
public class InterstitialAd {
    private final Activity mActivity;
    private final IInterstitialAdListener mListener;

    public InterstitialAd(Activity activity, String posId, IInterstitialAdListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdReady();
            }
        });
    }

    public void showAd(ViewGroup container) {
        View ad = new View(mActivity);
        ad.setBackgroundColor(Color.rgb(0, 120, 255));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onAdShow();
    }
}
