/*
 * Each call to Instance builds a new object around the given activity and replaces the static one,
 * so getInstance returns null until Instance has run and afterwards returns the object for the
 * latest activity. The pause, resume and payment methods only write log lines, which Logger drops
 * unless debug logging is enabled.
 */
package com.mellevex.statistics;

import android.app.Activity;

import com.mellevex.east2westsdk.Logger;

/**
 * The game's statistics events; no analytics SDK is joined, so each event goes to the log.
 */
public class WrapperStatistics {
    private static WrapperStatistics sInstance;
    private final Activity mActivity;

    private WrapperStatistics(Activity activity) {
        mActivity = activity;
    }

    public static WrapperStatistics Instance(Activity activity) {
        sInstance = new WrapperStatistics(activity);
        return sInstance;
    }

    public static WrapperStatistics getInstance() {
        return sInstance;
    }

    public void onPause() {
        // Uses the held activity, so the log names the screen this object was built for, not
        // whichever screen is currently showing.
        Logger.LOGD("[statistics]onPause " + mActivity.getLocalClassName());
    }

    public void onResume() {
        Logger.LOGD("[statistics]onResume " + mActivity.getLocalClassName());
    }

    /**
     * tryPay and paysucess log the same four fields and differ only in their prefix.
     */
    public void tryPay(String index, String name, String price, String orderId) {
        Logger.LOGD("[statistics]tryPay " + index + "," + name + "," + price + "," + orderId);
    }

    public void paysucess(String index, String name, String price, String orderId) {
        Logger.LOGD("[statistics]paysucess " + index + "," + name + "," + price + "," + orderId);
    }
}
