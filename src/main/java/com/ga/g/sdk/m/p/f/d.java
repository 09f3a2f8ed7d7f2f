package com.ga.g.sdk.m.p.f;

import android.util.Log;

/** The ad SDK's log. */
public class d {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
