package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for WeChat's old SDK: the app's side of the link to WeChat. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
