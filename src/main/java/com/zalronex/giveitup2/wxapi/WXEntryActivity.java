/*
 * Receives callbacks from the WeChat SDK. Both onCreate and onNewIntent pass the current intent to
 * handleIntent, which calls onReq or onResp on this activity. onResp turns the response code into
 * a share result from 0 to 3 on an InAppBase and then closes the activity.
 */
package com.zalronex.giveitup2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellevex.game.E2WApp;
import com.mellevex.game.inApp.InAppBase;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private InAppBase mBaseInApp = null;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	
        // Each activity instance gets its own InAppBase, and every ShareResult call goes to that
        // object.
        mBaseInApp = new InAppBase();
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        
        // handleIntent reads the launching intent and dispatches it to onReq or onResp.
        api.handleIntent(getIntent(), this);
        
        E2WApp.LogLocal("[WXEntryActivity]->onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is called first so that a later getIntent returns the newest intent rather
        // than the one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        
        E2WApp.LogLocal("[WXEntryActivity]->onNewIntent");
    }

	@Override
	public void onReq(BaseReq req) {
		// Every request type reaches the empty default case, so incoming requests are ignored.
		switch (req.getType()) {
	    default:
	    	break;
		}
	}
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		
	}
	@Override
	public void onResp(BaseResp resp) {
			// ERR_OK maps to 0, ERR_USER_CANCEL to 1, ERR_AUTH_DENIED to 2 and any other code to
			// 3; each case calls finish, so the activity closes after any response.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				mBaseInApp.ShareResult(0);
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				mBaseInApp.ShareResult(1);
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				mBaseInApp.ShareResult(2);
				finish();
				break;
			default:
				mBaseInApp.ShareResult(3);
				finish();
				break;
			}
	}
}
