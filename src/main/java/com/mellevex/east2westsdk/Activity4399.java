/*
 * Adapts the OperateCenter SDK to the BaseWrapper lifecycle. InitSDK configures the SDK with the
 * AppKey from ConfigParamEx and registers global callbacks, and onInitFinished sets the flag that
 * lets loginAction run. Login, account switch, logout and purchase results are reported through
 * mCallback, followed by excuteNextAction on success or clearNextAction on failure. A purchase
 * first fetches a trade number over HTTP on a background thread, records it with statistics and
 * Wrapper, then starts the SDK recharge on the UI thread. SDK callbacks, Timer threads and the
 * purchase thread all read and write mUser, mUUid, mLoginState and isLoginsucess.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;

import com.mellevex.statistics.WrapperStatistics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Activity4399 extends BaseWrapper {

	private OperateCenter mOpeCenter;
	/**
	 * Set only in onInitFinished. Until then loginAction returns at once, so a login requested
	 * before init completes is dropped, not deferred.
	 */
	private boolean isInitSucess = false;
	private boolean isPassRealName;
	/**
	 * True after a successful SDK login and cleared on logout; while true, loginAction replays the
	 * cached mUser instead of opening the SDK login again.
	 */
	private boolean isLoginsucess = false;
	
	@Override
	public void Initialise(Activity activity, Callback.CallbackListener call) {

		// The four Const.Anti* flags are cleared before super.Initialise, so they already read
		// false while the base initialisation runs.
		Const.AntiIsPaymentLimit = false;
		Const.AntiIsOnlineTime = false;
		Const.AntiIsRealName = false;
		Const.AntiIsAccountButton = false;

		super.Initialise(activity, call);
	}
	
	@Override
	public void InitSDK()
	{
		super.InitSDK();
		
		
		mOpeCenter = OperateCenter.getInstance();  

		// Orientation is read from the activity's configuration once, at init time, and is passed
		// to the SDK as it stands then.
		OperateConfig config = new OperateConfig.Builder(mActivity).setDebugEnabled(false).setGameKey(ConfigParamEx.getInstance(mActivity).AppKey).setOrientation(mActivity.getResources().getConfiguration().orientation).setPopLogoStyle(OperateConfig.PopLogoStyle.POPLOGOSTYLE_ONE).setPopWinPosition(OperateConfig.PopWinPosition.POS_LEFT).setSupportExcess(false).compatNotch(true).build();
		
		mOpeCenter.setConfig(config);
		mOpeCenter.init(this.mActivity, new OperateCenter.OnInitGlobalListener()
	    {

	        // 初始化完成后的回调方法
	        @Override
	        public void onInitFinished(boolean isLogin, User user)
	        {
	            // 初始化 完成，可进入游戏
	            Logger.LOGD("[isLogin]" + isLogin, true);
				Logger.LOGD("[mOpeCenter.isLogin()]" + mOpeCenter.isLogin(), true);
				
	            Logger.LOGD("onInitFinished", true);
				
				// The flag is set before excuteNextAction so that a login run by the next action
				// passes the isInitSucess check.
				isInitSucess = true;
				
				excuteNextAction();
	        }
	        // 渠道账号注销回调方法
	        @Override
	        public void onUserAccountLogout(boolean success)
	        {
	            if (success)
	            {
					// 登出成功，重新引导用户登录
	                      Logger.LOGE("账号注销回调 true",true);
						// A successful logout resets the login state, and after 500 ms a Timer
						// thread starts a new login.
						mCallback.onChannelAccountLogoutCallBack();
						isLoginsucess = false;
					
	                        mUser = null;
	                        mUUid = "";
	                        mLoginState = LoginState.eNotLogin;
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);                                     
						}    
					}, 500);
									Logger.LOGE("4399 onUserAccountLogout");
					excuteNextAction();
	            }
				else {
					Logger.LOGE("账号注销回调 false",true);
					// A failed logout ends the whole process immediately.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
	        }
	        // 切换用户回调 
	        @Override
			public void onSwitchUserAccountFinished(boolean enabled, final User user)
			{
				if (enabled) {

					// An account switch builds a fresh GameUser from the SDK user; isLoginsucess
					// and isPassRealName are left as they were.
					mUser = new Const.GameUser();
					mUser.uid = user.getUid();
					mUser.uname = user.getNick();
					

					mCallback.onLoginSuccessCallBack(mUser);

					mUUid = mUser.uid;
					mLoginState = LoginState.eLogined;
					excuteNextAction();
					Logger.LOGE("4399 onSwitchUserAccountFinished- " + mUser.uid + mUser.uname);
				}
			}
	        
	    });
	}
	
	@Override
	public void loginAction(Const.LoginType type)
	{
		if (!isInitSucess)
		{
			return;
		}
		
		// Already logged in: after 8000 ms a Timer thread re-sends the cached mUser to the
		// callback and runs the next action.
		if (isLoginsucess) {
			Logger.LOGD("excute time task result");
			new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                	mCallback.onLoginSuccessCallBack(mUser);
                    excuteNextAction();
                }
            },8000);

			return;
		}
		
		// The SDK login is posted to the UI thread, because loginAction may be reached from Timer
		// threads or the purchase thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
		mOpeCenter.login(mActivity, new OperateCenter.OnLoginFinishedListener() {  
            @Override  
            public void onLoginFinished(boolean isLogined, int result, User user) {  
                if(isLogined){  
                	mUser = new Const.GameUser();
                	mUser.uid = user.getUid();
                	mUser.uname = user.getNick();
					mCallback.onLoginSuccessCallBack(mUser);
                    
					mUUid = mUser.uid;
					isPassRealName = user.isIdCheckedReal();
					mLoginState = LoginState.eLogined;
					excuteNextAction();
					isLoginsucess = true;
					
					Logger.LOGE("4399 login sucess " + mUser.uid + mUser.uname);
                }else{  
                	mCallback.onLoginFailedCallBack();
					clearNextAction();
                    // 用户登录失败  
                    // 获取失败结果码  
                   
                    Logger.LOGE("4399 login err " + result,true);
                    // On failure, code 25 shows a toast and kills the process after 2000 ms, code
                    // 24 kills it at once, and any other code starts the login again.
                    switch (result) {  
                        case 25 : {  
                            // 未联网，提示用户后关闭游戏
                            Logger.LOGE("未联网！请联网后再进入游戏！");
                            Message("请联网后再进入游戏！游戏将在2S后关闭");
                            
							new Timer().schedule(new TimerTask() {
				                @Override
				                public void run() {
				                	android.os.Process.killProcess(android.os.Process.myPid());
				                }
				            },2000);  
                            break;  
                        }
                          
                        case 24 : {  
                        	 // 用户拒绝账户协议
                        	 Logger.LOGE("用户拒绝同意账户协议！强制退出游戏！");
							android.os.Process.killProcess(android.os.Process.myPid());
                            break;  
                        }
                          
                        default:{  
                            login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
                            break;  
                        }  
                    }  
                }  
            }  
        });  
			}
		});
	}
	
	@Override
	public void purchaseAction(final ConfigProducts.Item item) {

		super.purchaseAction(item);

		// The order request runs on a new thread. Only the SDK recharge call is posted back to the
		// UI thread.
		new Thread(new Runnable() {
			public void run() {

				mPurchaseItem = new Const.GameItem();
				mPurchaseItem.index = item.sProductIndex;
				mPurchaseItem.name = item.sProductName;
				// A non-numeric sProductPrice throws NumberFormatException here, inside the
				// thread, before any callback is made.
				mPurchaseItem.price = Float.parseFloat(item.sProductPrice);

				// When not logged in, a login is started and the purchase is reported as failed at
				// once; it does not resume after the login.
				if (mLoginState == LoginState.eNotLogin) {
					login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
					Logger.LOGE("pay fail: [not logined]" , true);
					mCallback.onPurchaseFailedCallBack(mPurchaseItem);
					return;
				}

				ContentValues add = new ContentValues();
				add.put("appid", ConfigParam.getInstance(mActivity).SKU);
				add.put("productid", mPurchaseItem.index);
				// The user id sent with the request comes from getUserID, which falls back through
				// the item's id, the logged-in uid and the device id.
				add.put("userid", getUserID(item.sUserId));

				String url = "http://payment.example/cdkey/index.php/Callback/getPayOrder";
				String Response = Utils.httpGet(url, add);
				
				// The response is parsed as a flat string map. Any exception, such as a null
				// response giving a null map or a missing trade_no key, falls into the catch and
				// reports failure.
				try {
					Gson gson = new Gson();
					java.lang.reflect.Type listType = new TypeToken<Map<String, String>>() {
					}.getType();
					Map<String, String> m = gson.fromJson(Response, listType);
					String trade_no = m.get("trade_no");
					if (!trade_no.isEmpty())
					{
						//成功 记录订单号
						mPurchaseItem.cpOrderID = trade_no;
					}
					else
					{
						mCallback.onPurchaseFailedCallBack(mPurchaseItem);
						clearNextAction();
						return;
					}
				} catch (Exception e) {
					Logger.LOGE("get order err-" + e,true);
					mCallback.onPurchaseFailedCallBack(mPurchaseItem);
					clearNextAction();
					return;
				}
				Logger.LOGD("purchaseAction get order-" + mPurchaseItem.cpOrderID);
				WrapperStatistics.getInstance().tryPay(mPurchaseItem.index,
						mPurchaseItem.name, String.valueOf(mPurchaseItem.price),
						mPurchaseItem.cpOrderID);
				// The trade number is registered with Wrapper before the SDK sees it. Every result
				// branch below calls removeRequestId with item.sCPOrderId.
				Wrapper.getInstance().addRequestId(mPurchaseItem.cpOrderID, mPurchaseItem.index);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
				// The price is truncated to an int for the SDK, so 6.99 becomes 6. The trade
				// number serves as the SDK order id.
				mOpeCenter.recharge(mActivity, (int)mPurchaseItem.price, mPurchaseItem.cpOrderID,mPurchaseItem.name, new OperateCenter.OnRechargeFinishedListener(){    
		            @Override    
		            public void onRechargeFinished(boolean success,int resultCode, String message) {
		            	Logger.LOGE("onRechargeFinished： ["+ success +"]" + message + "[resultCode]" + resultCode);
		                if(success)
		                {
		                	// Codes 9000, 0 and 58 count as paid. Code 6001 is a cancel. Code 9002
		                	// is reported as a failure but starts supplementPurchase. Any other
		                	// code is a failure.
		                	switch (resultCode) {
							case 9000:
							case 0:
							case 58:
								// 付款成功
			                	mCallback.onPurchaseSuccessCallBack(mPurchaseItem);
								Wrapper.getInstance().removeRequestId(item.sCPOrderId);
								excuteNextAction();
								
								WrapperStatistics.getInstance().paysucess(
										mPurchaseItem.index, mPurchaseItem.name,
										String.valueOf(mPurchaseItem.price),
										mPurchaseItem.cpOrderID);
			                	Logger.LOGE("m4399 purchase sucess:");
			                	break;
			                	
							case 6001:
								// 付款取消
								Logger.LOGE("onRechargeFinished cannel ： [" + mPurchaseItem.index + "]");
								mCallback.onPurchaseFailedCallBack(mPurchaseItem);
			            		clearNextAction();
								Wrapper.getInstance().removeRequestId(item.sCPOrderId);
								break;
								
							case 9002:
								// 付款成功 但是处理中 走补单 (付款失败)
								mCallback.onPurchaseFailedCallBack(mPurchaseItem);
			            		clearNextAction();
								Wrapper.getInstance().removeRequestId(item.sCPOrderId);
								
								Logger.LOGD("onRecharge finish-submit-start supplement");			                	
								Wrapper.getInstance().supplementPurchase();
		                	break;
							
							default:
								Logger.LOGE("onRechargeFinished fail ： [" + mPurchaseItem.index + "]");
			            		//付款失败
								mCallback.onPurchaseFailedCallBack(mPurchaseItem);
			            		clearNextAction();
								Wrapper.getInstance().removeRequestId(item.sCPOrderId);
								break;
							} 
		                }
		                else{    
				        // 用户購買失败    
				        // 获取失败结果码 
							Logger.LOGE("onRechargeFinished fail ： [" + mPurchaseItem.index + "]");
				    		// When success is false, only code 606 shows the SDK's message as a
				    		// toast. Every failure is then reported to the callback.
				    		if (resultCode == 606){
				    			Message(message);
				    			
				    		}
				    		    //付款失败
								mCallback.onPurchaseFailedCallBack(mPurchaseItem);
				    		clearNextAction();
							Wrapper.getInstance().removeRequestId(item.sCPOrderId);
		                }
		            }    
		        }); 
					}
				});
			}
	}).start();
	}

	@Override
	public void Message(final String news)
    {
        // The toast is posted to the UI thread so that Message can be called from SDK callbacks or
        // Timer threads.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

    			Toast.makeText(mActivity, news, Toast.LENGTH_SHORT).show();

            }});
    }

	@Override
	public void exitGame() {
		mActivity.runOnUiThread(new Runnable() { 
		     public void run() {
		    	 // The SDK decides whether the game quits. The activity is finished only when
		    	 // onQuitGame reports true; otherwise nothing happens.
		    	 mOpeCenter.shouldQuitGame(mActivity, new OperateCenter.OnQuitGameListener() {
				// 获取退出游戏的结果
				@Override  
		    	    public void onQuitGame(boolean isQuitGame) {  
		    	        if (isQuitGame) {  
			                  Logger.LOGD("exir game ---", true);
		    	        	mActivity.finish();
		    	        }  
		    	    }

		    	});
		     }
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The first non-empty value wins. For example, a null Suid with mUUid "123" returns "123"; if
	 * both are empty, the device id is used.
	 */
	private String getUserID(String Suid)
	{
		if (Suid != null && !Suid.isEmpty())
		{
			return Suid;
		}
		
		if (mUUid != null && !mUUid.isEmpty())
		{
			return mUUid;
		}
		
		String deviceId = Utils.getDeviceId(mActivity);
		
		return deviceId;
	}
	
	private String getCpOrederId()
	{
		DateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int maxId = 100000;

        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies between -99999 and 99999, and negating a negative value makes it
        // 0 to 99999. For example, -1234 becomes 1234 and is printed as "01234".
        int value =  random.nextInt() % maxId;
        if (value < 0)
        {
        	value = -value;
        }
        // The result is the 17-character timestamp, using the 12-hour hh field, followed by five
        // zero-padded digits, 22 characters in all.
        String order =  String.format("%s%05d", df.format(new Date()), value);
        return order;
	}
}
