package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's old SDK: a request from WeChat. */
public abstract class BaseReq {
    public abstract int getType();
}
