/*
 * Writes SDK messages to the Android log under one tag. Each level has a one-argument form that
 * passes force as false, so those messages are dropped unless a debug flag is on.
 */
package com.mellevex.east2westsdk;

import android.util.Log;

import com.mellevex.BuildConfig;

/**
 * The SDK's log. A message with force set is written even in a release build.
 */
public class Logger {
    private static final String TAG = "E2WSDK";

    private static boolean enabled(boolean force) {
        // Any one of the three flags is enough: a forced message, Const.mIsDebug, or a debug
        // build.
        return force || Const.mIsDebug || BuildConfig.DEBUG;
    }

    public static void LOGD(String msg) {
        LOGD(msg, false);
    }

    public static void LOGD(String msg, boolean force) {
        if (enabled(force)) {
            Log.d(TAG, msg);
        }
    }

    public static void LOGE(String msg) {
        LOGE(msg, false);
    }

    public static void LOGE(String msg, boolean force) {
        if (enabled(force)) {
            Log.e(TAG, msg);
        }
    }

    public static void LOGI(String msg) {
        LOGI(msg, false);
    }

    public static void LOGI(String msg, boolean force) {
        if (enabled(force)) {
            Log.i(TAG, msg);
        }
    }
}
