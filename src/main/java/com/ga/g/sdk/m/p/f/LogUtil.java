package com.ga.g.sdk.m.p.f;

import android.util.Log;

/** The ad SDK's log. */
public class LogUtil {
    /**
     * Writes every message at debug level, with no release-build check.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
