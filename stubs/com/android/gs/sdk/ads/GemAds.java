package com.android.gs.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Gem ad SDK (ad services are not rebuilt): init reports INIT_CONFIG_DONE.
 */
public class GemAds {
    public static void initAPI(Activity activity, String appKey, String channelId, final IGemInitListener listener) {
        Log.i("GemAds", "initAPI " + channelId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitDone(GemErrorCode.INIT_CONFIG_DONE);
            }
        });
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }
}
