package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for WeChat's old SDK: WeChat asking the app to show a message. */
public class ShowMessageFromWX {
    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return 4;
        }
    }
}
