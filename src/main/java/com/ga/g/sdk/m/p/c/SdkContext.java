package com.ga.g.sdk.m.p.c;

import android.content.Context;

import com.ga.g.sdk.m.p.f.LogUtil;

/**
 * The ad SDK's one context holder: the event service gives it the app's context while it runs.
 */
public class SdkContext {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SdkContext sInstance = new SdkContext();
    private Context mContext;

    public static SdkContext getInstance() {
        return sInstance;
    }

    /**
     * The context is kept as given until detach clears it.
     */
    public void attach(Context context) {
        mContext = context;
        LogUtil.d("SdkContext", "context set");
    }

    public void detach() {
        mContext = null;
        LogUtil.d("SdkContext", "context released");
    }
}
