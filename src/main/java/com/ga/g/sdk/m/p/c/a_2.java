package com.ga.g.sdk.m.p.c;

import android.content.Context;

import com.ga.g.sdk.m.p.f.d;

/**
 * The ad SDK's one context holder: the event service gives it the app's context while it runs.
 */
public class a_2 {
    private static final a_2 sInstance = new a_2();
    private Context mContext;

    public static a_2 b() {
        return sInstance;
    }

    public void a(Context context) {
        mContext = context;
        d.a("a_2", "context set");
    }

    public void a() {
        mContext = null;
        d.a("a_2", "context released");
    }
}
