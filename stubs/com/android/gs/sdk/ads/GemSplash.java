package com.android.gs.sdk.ads;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Gem splash ad: once its listener is set, a plain coloured panel fills the
 * container, is reported shown, and two seconds later is removed and reported closed.
 */
public class GemSplash {
    private static final GemSplash sApi = new GemSplash();
    private ViewGroup mContainer;

    public static GemSplash getAPI() {
        return sApi;
    }

    public boolean isSupport() {
        return true;
    }

    public void setSplashContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setSplashAdsListener(final IGemSplashAdsListener listener) {
        final ViewGroup container = mContainer;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                final View ad = new View(container.getContext());
                ad.setBackgroundColor(Color.rgb(255, 160, 0));
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onSplashShown();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(ad);
                        listener.onSplashClosed();
                    }
                }, 2000);
            }
        });
    }
}
