/*
 * Connects a Unity game to a login and payment SDK reached through the Wrapper singleton. The
 * activity forwards its pause, stop, restart, resume, destroy, activity-result, new-intent and
 * permission events to Wrapper. It also exposes public methods that Unity calls to log in, buy,
 * redeem and show dialogs, and it posts that SDK work to the UI thread. Results return through
 * _listener, whose callbacks report to the Unity object "InteractiveManager" with
 * UnitySendMessage. Purchase state lives in _strProductId, _requestId and _cpRequestID: it is set
 * when a purchase starts or succeeds and cleared once success is reported. Helpers cover a
 * one-time signing-certificate check against a server, a delayed fetch of remote ad switches,
 * plain HTTP GET/POST and hex and RSA signing.
 */
package com.mellevex.unitygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mellevex.east2westsdk.Callback;
import com.mellevex.east2westsdk.ConfigProducts;
import com.mellevex.east2westsdk.Const;
import com.mellevex.east2westsdk.Logger;
import com.mellevex.east2westsdk.SharedPreferencesUtil;
import com.mellevex.east2westsdk.Utils;
import com.mellevex.east2westsdk.Wrapper;
import com.mellevex.game.InterstitialADActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Static handle to the live activity, assigned in onCreate. Static helpers such as
	 * CheckSelfMD5 and the SDK callbacks reach the activity through it, and getInstance returns it
	 * as a plain Object.
	 */
	public static MainActivity mContext = null;
	public static final String TAG = "studio";
	/**
	 * Starts at a fixed default and is overwritten each time getChannelID reads the manifest
	 * meta-data. If that lookup fails, the previous value is kept.
	 */
	private String ChannelUid = "studio";
	/**
	 * The SDK's order ID, filled in by onPurchaseSuccessCallBack and cleared by
	 * purchaseSucessUnity.
	 */
	private String _requestId;
	/**
	 * A client-side order ID from getCpOrederId, generated at the start of the full
	 * purchaseProduct overload.
	 */
	private String _cpRequestID;
	/**
	 * Static so the anonymous listener can read it as MainActivity._strProductId. The fail
	 * callbacks fall back to it when the SDK returns no item.
	 */
	private static String _strProductId = "";
	/**
	 * Sent together with the signing-certificate digest in the CheckMD5 request.
	 */
	private String sku = "5801";
	private String checkMD5Url = "http://pay.studio.example/signValidate/AndroidValidate.php?";
	private String adConfigURL = "http://config.example/configproject/MiniMetro/Config.json";
	/**
	 * Both flags stay false until ServerADConfig parses a config that sets them to "1". Until then
	 * ShowInsert and ShowRewardVideo refuse to run.
	 */
	private boolean  isShowVideo = false;
	private boolean isShowInsert = false;
	public static Object getInstance(){
		Log.e(TAG, "getInstance");
		return mContext;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Quits any Unity player left in the inherited field before super.onCreate runs, so
		// creation does not start beside an old player.
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}

		// Assigned before super.onCreate and InitSDK, so anything that reads mContext during
		// creation sees this instance.
		mContext = this;

		super.onCreate(savedInstanceState);
		hideBottomUIMenu();

		// Field initializers run before onCreate, so _listener already exists when InitSDK hands
		// it to the SDK.
		InitSDK();
	}

	public void onPause() {
		super.onPause();

		Wrapper.getInstance().onPause();
	}

	public void onStop() {
		super.onStop();

		Wrapper.getInstance().onStop();
	}

	public void onRestart() {
		super.onRestart();

		Wrapper.getInstance().onRestart();
	}

	public void onResume() {
		super.onResume();
		Wrapper.getInstance().onResume();
		 // The system bars can come back while the activity is in the background, so they are
		 // hidden again on every resume as well as in onCreate.
		 hideBottomUIMenu();
	}

	public void onDestroy() {
		super.onDestroy();
		Wrapper.getInstance().onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Wrapper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Wrapper.getInstance().onNewIntent(intent);
		
	}
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                      int[] grantResults){
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	Wrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	public void InitSDK() {
		// Registers _listener as the route back for login, purchase, redeem, license and
		// supplement results.
		Wrapper.getInstance().Initialise(mContext, _listener);
	}
	void CheckMD5(){
		// The stored flag is empty until a check passes, and CheckSelfMD5 writes a non-empty value
		// on success. After one pass, later calls skip the check entirely.
		String _isCheckSign = SharedPreferencesUtil.getData("IsCheckSign", "").toString();
		if(_isCheckSign.isEmpty()){
			//若网络未连接，则直接提示退出
			boolean isConnect = true;
			ConnectivityManager connectivity = (ConnectivityManager) (mContext.getApplicationContext()).getSystemService(Context.CONNECTIVITY_SERVICE);  
		    if(connectivity == null)  
		        { isConnect = false; }  
		    NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();  
		    if(networkinfo == null || !networkinfo.isAvailable())   
		        { isConnect = false; } 
		    
		    if(!isConnect){
		    	// "NoConnect" is not "0", so going offline leads straight to the exit dialog in
		    	// CheckSelfMD5.
		    	CheckSelfMD5("NoConnect");
			}else {
				// The HTTP request runs on its own thread because Android does not allow network
				// I/O on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 创建Post请求
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						// 添加要传递的参数
						list.add(new BasicNameValuePair("sign", getSign(MainActivity.mContext)));
						list.add(new BasicNameValuePair("sku", sku));
						String MD5result = Httppost(checkMD5Url, list);
						// Httppost returns "" on a non-200 reply or an I/O error, and that empty
						// string also leads to the exit dialog.
						CheckSelfMD5(MD5result);
					}
				}).start();
					
			}
		}
	}

	void ServerADConfig(){
		// new Handler() binds to the looper of the calling thread, so this method needs a thread
		// that has one, such as the UI thread.
		Handler handler=new Handler();  
		Runnable runnable=new Runnable(){  
		    @Override  
		    public void run() { 
		    	new Thread() {   
					public void run() {
			    		// loadByteFromURL returns null on failure. new String(null) then throws
			    		// inside the try, the error is logged and both flags keep their current
			    		// values.
			    		byte[] content = loadByteFromURL(adConfigURL);
			    		JsonParser parser =new JsonParser();  
			    		try{
			    			//Android ios热开关配置
			        		JsonObject config = (JsonObject) parser.parse(new String(content));
			    			JsonObject androidConfig = config.get("Android").getAsJsonObject();  
			    			JsonObject channelConfig = androidConfig.get(getChannelID()).getAsJsonObject(); 
			    			String channelInsertConfig = channelConfig.get("InterProbability").getAsString();
			    			String channelvideoConfig = channelConfig.get("VideoLock").getAsString();
			    			// Only the exact string "1" enables a feature. For example, "1" sets
			    			// true, while "0", "true" or " 1" set false.
			    			isShowVideo = (channelvideoConfig.equals("1") );
			    			isShowInsert = (channelInsertConfig.equals("1"));
			    			
			    			Log.d(TAG, "channel is "+getChannelID()+ " InsertLock is "+isShowInsert+" VideoLock is "+isShowVideo);
			    		}
			    		catch (Exception e) {
			    			Log.e(TAG, "server json err!" + e);
			    		}
		        	}  
				}.start();
		    	
		    }  
		};
		// The fetch starts 30000 ms (30 s) after this call, and the network work itself runs on a
		// separate thread.
		handler.postDelayed(runnable, 30000);
	}
	/**
	 * 隐藏虚拟按键
	 * */
	protected void hideBottomUIMenu() {
		// Between HONEYCOMB and KITKAT (both exclusive), only the navigation bar is hidden, and
		// any touch brings it back. From KITKAT on, sticky immersive mode keeps the app fullscreen
		// and shows the bars only briefly after a swipe.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	/**
	 * 登录
	 */
	public void Login() {
		// Unity invokes these bridge methods off the Android UI thread, so each one posts its SDK
		// call to the UI thread. The result arrives later through _listener.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Wrapper.getInstance().login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
			}
		});
	}
	/**
	 * 登出
	 */
	public void Logout() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Wrapper.getInstance().logout();
			}
		});
	}
	
	/**
	 * 切换账号
	 */
	public void exchangeAccount(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
	    });
	}
	/**
	 * 获取渠道号
	 */
	public String getChannelID(){
		// Reads the channel string from the application meta-data and removes every "channel"
		// substring. For example, "channel12" becomes "12".
		try {
			ApplicationInfo appInfo = this.getPackageManager()
	                  .getApplicationInfo(getPackageName(),
	                             PackageManager.GET_META_DATA);
			ChannelUid = appInfo.metaData.getString("UMENG_CHANNEL");
			ChannelUid = ChannelUid.replace("channel", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.e(TAG, "channelid:" + ChannelUid);
		return ChannelUid;
	}
	/**
	 * 获取版本号
	 */
	public String getVersion(){
		return "1.0";
	}
	
	/**
	 * Records the product ID and a fresh client order ID before posting to the UI thread. The
	 * listener can therefore fall back on them even if the SDK item lacks them.
	 */
	public void purchaseProduct(final String strProductId,String strProductDescription, String fPrice, String useID, String specialID, String SamsungID , String XiaomiID) {
		Log.e(TAG, "purchaseProduct" + strProductId + " "+ strProductDescription + " "+ fPrice + " "+ useID );
		_cpRequestID = getCpOrederId();
		_strProductId = strProductId;
		final String strProductDes = strProductDescription;
		final String strProductPrice = fPrice;

		final String  SpecialProductId = specialID;
		final String  QuickProductId = SamsungID;
		final String  XiaomiProductId = XiaomiID;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConfigProducts.Item _productItem = new  ConfigProducts.Item();
				_productItem.sProductIndex = strProductId;
				_productItem.sProductName = strProductDes;
				_productItem.sProductPrice = strProductPrice;
				
				try {
					// If the device ID lookup throws, the purchase still goes ahead with an empty
					// user ID.
					_productItem.sUserId = Utils.getDeviceId(mContext); 
				} catch (Exception e) {
					_productItem.sUserId = "";
				}
				
				// The three store-specific product IDs are copied unchanged into the matching
				// fields of the item.
				_productItem.sProductId = SpecialProductId;
				_productItem.sProductSamsungId = QuickProductId;
				_productItem.sProductXiaomiId = XiaomiProductId;
				Wrapper.getInstance().purchase(_productItem);
			}
		});
	}
	
	/**
	 * This overload sets neither _strProductId nor _cpRequestID. Fail and success callbacks then
	 * fall back to whatever an earlier full purchase left there.
	 */
	public void purchaseProduct(final String strProductId){
		Log.e(TAG, "purchaseProduct" + strProductId);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Wrapper.getInstance().purchase(strProductId);
			}
		});
	}

	/**
	 * Builds the same item as the full overload but leaves every store-specific ID empty. It does
	 * not touch the stored purchase fields either.
	 */
	public void purchaseProduct(final String strProductId,String strProductDes, String strProductPrice){
		Log.e(TAG, "purchaseProduct" + strProductId);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConfigProducts.Item _productItem = new  ConfigProducts.Item();
				_productItem.sProductIndex = strProductId;
				_productItem.sProductName = strProductDes;
				_productItem.sProductPrice = strProductPrice;
				try {
					_productItem.sUserId = Utils.getDeviceId(mContext);
				} catch (Exception e) {
					_productItem.sUserId = "";
				}

				_productItem.sProductId = "";
				_productItem.sProductSamsungId = "";
				_productItem.sProductXiaomiId = "";

				Wrapper.getInstance().purchase(_productItem);
			}
		});
	}

	public void purchaseSucessUnity() {
		JSONObject object = new JSONObject();
		try {
			object.put("productID", _strProductId);
			object.put("productOrderID", _requestId);
			object.put("productCPOrderID", _cpRequestID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.LOGI("purchase sucess----"+_strProductId, true);
		// Unity receives only the product ID. All three purchase fields are then cleared so that a
		// later callback cannot reuse them.
		UnityPlayer.UnitySendMessage("InteractiveManager", "puchaseSucess",_strProductId);
		_requestId = "";
		_cpRequestID = "";
		_strProductId = "";
	}
	public void Exchange(){
		Log.e(TAG, "Exchange");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Wrapper.getInstance().redeem();
			}
		});
	}

	public void CheckLience(){
		Log.e(TAG, "CheckLience");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Wrapper.getInstance().CheckLience();
			}
		});
	}

	//退出游戏
	public void ExitGame(){
		Log.e(TAG, "ExitGame");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Wrapper.getInstance().exitGame();
			}
		});
	}
	
	public String GetDeviceID(){
		return  Utils.getDeviceId(mContext);
	}
	
	/**
	 * Posts the toast to the UI thread, so it can be called from any thread, including the Timer
	 * thread in onLoginFailedCallBack.
	 */
	public void Message(final String news){
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Toast.makeText(MainActivity.mContext, news, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//显示插页
	public void ShowInsert(){
		// Nothing is shown until the remote config has set InterProbability to "1". Calls made in
		// the first 30 s after ServerADConfig, or after a failed fetch, only log.
		if(!isShowInsert){Log.e(TAG, "lock!!");}
		else {
			Log.e(TAG, "ShowInsert");
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mContext.startActivity(new Intent(mContext, InterstitialADActivity.class));
						}
					});
				}
			});
		}
	}

	//显示激励广告
	public void ShowRewardVideo(){
		// When locked, Unity gets "fail" immediately and the player sees a toast, so the game does
		// not wait for a video callback.
		if(!isShowVideo){
			Log.e(TAG, "video lock!!");
			UnityPlayer.UnitySendMessage("InteractiveManager", "showVideoCallBack", "fail");
			Message("稍后重试！");
		}
		else {
			Log.e(TAG, "ShowRewardVideo");
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			});
		}
	}
	
	/**
	 * 在主页面显示一个可选择是或否或取消的对话框
	 * @param title				标题
	 * @param message			消息
	 * @param str1				确定按钮
	 * @param str2				其他按钮
	 * @param str3				取消按钮
	 */
	public void AndroidActionPopup(final String title, final String message, final String str1,final String str2,final String str3) 
	{
		Log.e(TAG, "AndroidActionPopup");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContext.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						// Starts with the device-default dark dialog theme and switches to the
						// Material alert dialog style on Lollipop and later.
						int themeVersion = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
						{
							themeVersion = android.R.style.Theme_Material_Dialog_Alert;
						} 
						AlertDialog alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity,themeVersion).create();
						alertDialog.setTitle(title);
						alertDialog.setMessage(message);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, str1, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// The positive button reports "1". Each button handler then
								// removes the dismiss listener, because the dialog also dismisses
								// after a button click and would otherwise report a second time.
								UnityPlayer.UnitySendMessage("InteractiveManager", "PopupActionBack", "1");
								alertDialog.setOnDismissListener(null);
							}
						});
						// The literal "nil" leaves this button out. The same rule applies to str3
						// and the negative button.
						if(!str2.equals("nil"))
						{
							alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, str2, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									UnityPlayer.UnitySendMessage("InteractiveManager", "PopupActionBack", "2");
									alertDialog.setOnDismissListener(null);
								}
							});
						}
						if(!str3.equals("nil"))
						{
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, str3, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									UnityPlayer.UnitySendMessage("InteractiveManager", "PopupActionBack", "3");
									alertDialog.setOnDismissListener(null);
								}
							});
						}
						// A dismissal that does not come through a button still reports "1", the
						// same code as the positive button. Unity therefore always receives
						// exactly one reply.
						alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
						{
							@Override
							public void onDismiss(DialogInterface dialogInterface) 
							{       
								UnityPlayer.UnitySendMessage("InteractiveManager", "PopupActionBack", "1");
							}
						});
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						// 禁止手动关闭
						alertDialog.setCancelable(false);
						// 禁止点击空白处关闭
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					}
				});
			}
		});
	}
	/**
	 * "0" means the server accepted the digest, and the flag is stored so CheckMD5 never runs
	 * again. Any other reply shows a non-cancellable dialog whose two buttons both finish the
	 * activity. The method is static so the CheckMD5 worker thread can call it.
	 */
	public static void CheckSelfMD5(String MD5result) {
		if (MD5result.equals("0")) {
			SharedPreferencesUtil.putData("IsCheckSign", "sucess");
			return;
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {				
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("提示");
					alertDialog
							.setMessage("游戏检测异常,请退出游戏");
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											mContext.finish();
										}
									});
					alertDialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mContext.finish();
								}
							});
					alertDialog.show();
				}
			});
		}
	}
	
	/**
	 * Issues a GET with a 5000 ms connect timeout and returns the body bytes only on HTTP 200. Any
	 * other status or any exception returns null. The finally block closes the stream and
	 * disconnects in both cases.
	 */
	public static byte[] loadByteFromURL(String strurl) {
    	 
    	 HttpURLConnection conn=null;  
    	 BufferedInputStream bufferedInputStream=null; 
    	  try {
    	   //创建URL网络请求地址
    	   URL url = new URL(strurl);
    	   //创建HttpURLConnection
    	   conn = (HttpURLConnection) url.openConnection();
    	   conn.setRequestMethod("GET");
    	   //设置能够输入
    	   conn.setDoInput(true);
    	   //设置超时时间
    	   conn.setConnectTimeout(5000);
    	   //发送请求
    	   conn.connect();
    	   //判断请求是否成功
    	   if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
    	    //获取服务器返回输入流  
    	    bufferedInputStream=new BufferedInputStream(conn.getInputStream()); 
    	    //访问输入流，获取输入的数据
    	    return streamToByte(bufferedInputStream);
    	   } 
    	  } catch (Exception e) {
    		 //访问失败,返回空
    	   e.printStackTrace();
    	  } finally {
    	   try {
    	    if(bufferedInputStream!=null)
    	    {
    	    	bufferedInputStream.close();
    	    }
    	    conn.disconnect();
    	   } catch (IOException e) {
    	    e.printStackTrace();
    	   }
    	  }
    	  return null;
    	 }
	/**
	 * Copies the stream in chunks of up to 8192 bytes and returns every byte read, or null if a
	 * read throws. The caller's stream stays open, so loadByteFromURL closes it.
	 */
	public static byte[] streamToByte(InputStream is) {
        ByteArrayOutputStream bu = new ByteArrayOutputStream();

        int c;
        byte[] buffer = new byte[8192];

        try {
            // read returns -1 only at end of stream, and c may be smaller than the buffer, so
            // exactly c bytes are written each pass.
            while ((c = is.read(buffer)) != -1) {
                bu.write(buffer, 0, c);
                bu.flush();
            }
            return bu.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bu != null) {
                try {
                    bu.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bu = null;
            }
        }
        return null;
    }

	/**
	 * Writes param unchanged as the request body and joins the response lines without separators.
	 * A body of "a\nb" comes back as "ab". Any failure is logged and returns whatever was read so
	 * far, or "".
	 */
	static String sendPost(String strUrl, String param) {   
        PrintWriter out = null;    
        BufferedReader in = null;    
        String result = "";   
        try {    
            URL url = new URL(strUrl);    
            URLConnection conn = url.openConnection();    
            conn.setRequestProperty("accept", "*/*");    
            conn.setRequestProperty("connection", "Keep-Alive");    
            conn.setRequestProperty("user-agent",    
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");    
            conn.setDoOutput(true);    
            conn.setDoInput(true);   
            out = new PrintWriter(conn.getOutputStream());    
            out.print(param);    
            out.flush();   
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));    
            String line;    
            while ((line = in.readLine()) != null) { 
                result += line;    
            }  
        } catch (Exception e) {   
        	Log.e(TAG, "sendpostt err:" + e);
            e.printStackTrace();    
        }finally{    
        	try {    
                if (out != null) {    
                    out.close();    
                }    
                if (in != null) {    
                    in.close();    
                }    
            } catch (IOException ex) {    
                ex.printStackTrace();    
            }    
        }    
        return result;    
    }  
	
	
	/**
	 * Sends the pairs as a UTF-8 URL-encoded form and returns the body only on HTTP 200, otherwise
	 * "". The connection manager is shut down on every path, so a fresh client is needed for each
	 * call.
	 */
	public static String Httppost(String URL, List<NameValuePair> params) {
		HttpPost httpPost = new HttpPost(URL);
		// 将参数输入到请求对象中
		String result = "";
		// 创建请求（客户端）
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 执行请求，获取服务器发还的相应对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 检查某一状态是否报错，通常会返回一个响应对象
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取服务器返回的数据，并使用字符编码格式
				result = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	Callback.CallbackListener _listener = new Callback.CallbackListener()
	{   //登陆回调
		@Override
		public void onLoginFailedCallBack() {
			Log.e(TAG, "登陆失败！err:fail");
			MainActivity.this.Message("请先完成登录，方可进入游戏！");

			// Retries login 1500 ms after a failure on a Timer thread. Login posts back to the UI
			// thread, and cancel ends the timer thread after its single run. Each further failure
			// schedules another retry.
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				public void run() {
					Login();
					t.cancel();
				}

			}, 1500);
		}
		
		@Override
		public void onLoginCancelCallBack() {
			Log.e(TAG, "登陆失败！err:cancel");
		}
		@Override
		public void onLoginSuccessCallBack(Const.GameUser userInfo) {
			Log.e(TAG, "登陆成功！" + (userInfo == null ? "null":userInfo.uid));
			// Only a non-null user with a non-empty uid is forwarded. A missing head image is sent
			// as an empty string, so Unity always receives all three keys.
			if (userInfo != null && !userInfo.uid.isEmpty()) {
				JSONObject object = new JSONObject();
				try {
					object.put("PlayerUid", userInfo.uid);
					object.put("PlayerName", userInfo.uname);
					object.put("PlayerImgURL", (userInfo.headImg != null && !userInfo.headImg.isEmpty() ? userInfo.headImg : ""));
					UnityPlayer.UnitySendMessage("InteractiveManager", "LoginCallBack", object.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
					UnityPlayer.UnitySendMessage("InteractiveManager", "LoginCallBack", "json err!");
				}
				SharedPreferencesUtil.getData("IsSetTDData", "").toString();
			}
		}	
		@Override
		public void onLoginInvalidCallBack() {
			Log.e(TAG, "登陆失败！err:Invalid");
		}
		@Override
		public void onIsShowAds(boolean status)
		{
		}	

		@Override
		public void onExchangeCancelCallBack() 
		{
		}

		@Override
		public void onExchangeFailedCallBack(String errcode, String errMsg)
		{
			MainActivity.this.Message("兑换失败！ errcode："+errcode+"  errMsg:"+errMsg);
		}

		@Override
		public void onExchangeSuccessCallBack(String type, String number)
		{
            // Joins the two values with a comma. For example, type "coin" and number "100" send
            // "coin,100".
            UnityPlayer.UnitySendMessage("InteractiveManager", "ExchangeSuccess", type+","+number);
		}

		@Override
		public void onPurchaseCancelCallBack(Const.GameItem _gameItem) 
		{
			// With no item from the SDK, this falls back to the product ID recorded when the
			// purchase started.
			UnityPlayer.UnitySendMessage("InteractiveManager", "purchaseFail", (_gameItem == null) ? MainActivity._strProductId : _gameItem.index);
		}

		@Override
		public void onPurchaseFailedCallBack(Const.GameItem _gameItem) 
		{
			UnityPlayer.UnitySendMessage("InteractiveManager", "purchaseFail", (_gameItem == null) ? MainActivity._strProductId : _gameItem.index);
		}

		@Override
		public void onPurchaseSuccessCallBack(Const.GameItem _gameItem) {
            if(_gameItem == null)
            {
            	Log.e(TAG, "purchase sucess call back gameitem err!!");
            	MainActivity.this.Message("支付返回数据异常，请反馈客服！kf@studio.example");
            }
            else {
            	// Merges SDK data with local state. The order ID becomes "" when null, a non-empty
            	// SDK index replaces the stored product ID, and a non-null SDK cpOrderID replaces
            	// the generated one.
            	MainActivity.this._requestId =(_gameItem.orderID == null) ? "":_gameItem.orderID;
                MainActivity._strProductId = (_gameItem.index != null && !_gameItem.index.isEmpty())?_gameItem.index:MainActivity._strProductId;
                MainActivity.this._cpRequestID = (_gameItem.cpOrderID == null) ? MainActivity.this._cpRequestID:_gameItem.cpOrderID;

				purchaseSucessUnity();
            }
		}

		@Override
		public void onLicenseFailed() {
			Log.e(TAG, "验证失败，需重新验证！");
		}

		@Override
		public void onLicenseSuccess() {
			UnityPlayer.UnitySendMessage("InteractiveManager", "CheckLienceBack", "sucess");
		}

		@Override
		public void onGameItemState(ArrayList<Const.GameItem> _itemStateList) {
			
		}

		@Override
		public void onGameItemPackage(ArrayList<Const.PackageGameItem> _gameItemList) {
			
		}

		@Override
		public void onSupplementPurchaseSuccessCallBack(Const.GameItem _gameItem) {
			// Reports a supplemented (re-delivered) purchase by its index, or by an empty string
			// when the SDK gives no item.
			UnityPlayer.UnitySendMessage("InteractiveManager", "payCheckSucess",(_gameItem == null) ? "":_gameItem.index);

			MainActivity.this.Message("道具已补放，请刷新界面或重启游戏！");
		}

		@Override
		public void onSupplementPurchaseFailedCallBack(Const.GameItem item, String orderID, String error) {
			
		}

		@Override
		public void onChannelAccountLogoutCallBack() {
			
		}
		@Override
		public void onChannelAccountSwitchedCallBack(String accountId) {
			
		}

		@Override
		public void onLoginSuccessCallBack(String accountId) {
			
		}
	};
	Callback.VideoAdCallback _ADListener = new Callback.VideoAdCallback()
	{
		@Override
		public void onVideoCompleted() {
			// Video results are reported to the same Unity method that ShowRewardVideo uses for
			// its locked "fail" reply.
			UnityPlayer.UnitySendMessage("InteractiveManager", "showVideoCallBack", "sucess");
			Logger.LOGE("show video sucess!-");
		}

		@Override
		public void onVideoFailed(int code) {
			UnityPlayer.UnitySendMessage("InteractiveManager", "showVideoCallBack", "fail");
			MainActivity.this.Message("请稍后重试！");
			Logger.LOGE("show video err!-"+code);
		}
	};

	/**
	 * Builds a 17-character timestamp followed by 5 random digits. Because the pattern uses hh,
	 * the hour is on a 12-hour clock.
	 */
	public String getCpOrederId(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		// nextInt() % 100000 lies in -99999..99999 and is then made non-negative. For example, -42
		// becomes 42 and is padded to "00042", giving 22 characters in all.
		int r = (new SecureRandom()).nextInt()%100000;
		if (r < 0 )
		{
			r = -r;
		}
		String requestID = format.format(new Date());
		requestID = String.format("%s%05d",requestID,r);
		return requestID;
	}

	/**
	 * Returns the lowercase hex MD5 of the first signing certificate, or "" if the package lookup
	 * or the digest algorithm fails.
	 */
	public static String getSign(Activity mainActivity) {
		String sign = "";
		try {
			PackageInfo localPackageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			android.content.pm.Signature localSignature = localPackageInfo.signatures[0];
			MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
			localMessageDigest.update(localSignature.toByteArray());
			byte[] arrayOfByte = localMessageDigest.digest();
			sign = toHex(arrayOfByte);
            // 得到签名进行MD5加密后的结果
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Returns null for a null or empty array. Otherwise each byte becomes two lowercase hex
	 * digits.
	 */
	public static String toHex(byte[] paramArrayOfByte) {
		StringBuilder localStringBuilder = new StringBuilder("");
		if (paramArrayOfByte == null || paramArrayOfByte.length <= 0)
			return null;
		for (int i = 0; i < paramArrayOfByte.length; i++) {
			// Masking with 0xFF maps negative bytes to 0..255. For example, -1 becomes "ff" and 10
			// becomes "a", which the padding step turns into "0a".
			int v = paramArrayOfByte[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				localStringBuilder.append(0);
			}
			localStringBuilder.append(hv);
		}
		return localStringBuilder.toString();
	}

	/**
	 * Decodes a Base64 PKCS#8 RSA private key, loads it through the "BC" provider and signs the
	 * UTF-8 bytes of content with SHA256withRSA. It returns the signature in Base64 with default
	 * flags. A null argument or any exception returns null.
	 */
	public static String rsaSign(String content, String privateKey){

		String charset = "UTF-8";
		String signature = null;
		                            PKCS8EncodedKeySpec spec =null;
		                            KeyFactory keyFactory = null;
		                            PrivateKey priKey=null;
		                            Signature sig = null;

		if(content!=null&&privateKey!=null){
		 try {
						 spec = new PKCS8EncodedKeySpec(Base64.decode(
		                                                                                            privateKey,
		                                                               Base64.DEFAULT));
						 keyFactory = KeyFactory.getInstance("RSA", "BC");
						 priKey = keyFactory.generatePrivate(spec);
						 sig = Signature.getInstance("SHA256WithRSA");
						 sig.initSign(priKey);
						 sig.update(content.getBytes(charset));
						 byte[] signed = sig.sign();
		                                            signature = Base64.encodeToString(signed,
		                                                                                         Base64.DEFAULT);
		      } catch (Exception e) {
		                                            e.printStackTrace();
		      }
		}
		                              return signature;
		 }
}
