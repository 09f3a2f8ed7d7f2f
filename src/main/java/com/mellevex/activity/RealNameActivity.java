/*
 * Runs a real-name check for the current device and, if the server does not confirm one, shows a
 * verification web page. onCreate starts a background thread that calls IsRealSuccess, which posts
 * the configured SKU and device id and blocks until the reply is parsed. The UI thread then either
 * finishes or builds the X5 web view in RealNameFun. Outcomes reach the caller through setResult
 * with result code 1 and a "message" extra of "true" or "false".
 */
package com.mellevex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mellevex.east2westsdk.ConfigParam;
import com.mellevex.east2westsdk.Logger;
import com.mellevex.east2westsdk.Utils;
import com.mellevex.east2westsdk.util.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class RealNameActivity extends Activity {
	/**
	 * Written by the worker thread in IsRealSuccess and read on the UI thread after join returns;
	 * it stays false unless the reply's respCode is "0000".
	 */
	private boolean isRealSuccess = false;
	private X5WebView mWebView;
	private ViewGroup mViewParent;
	private WebView webView;

	public Activity mActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mActivity = this;
		// The layout is looked up by name at run time, so the host app must ship a layout resource
		// called activity_real_name.
		int layoutId = mActivity.getResources().getIdentifier("activity_real_name", "layout", mActivity.getPackageName());
		setContentView(layoutId);
		// The check does network I/O and blocks, so it runs off the UI thread; the choice between
		// finishing and showing the web view is posted back with runOnUiThread because views may
		// only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IsRealSuccess();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isRealSuccess){
							RealNameFun();
						}
						else{
							Logger.LOGD("real success!");
							mActivity.finish();
						}
					}
				});
			}
		}).start();

	}


	/**
	 * Posts sku and deviceNo, then joins the worker so the flag is set before returning, which
	 * blocks the calling thread for the whole request. On respCode "0000" it stores message "true"
	 * and the returned userAge as the result; any other code leaves the flag false; a reply that
	 * is not valid JSON ends the activity as a failure.
	 */
	public void  IsRealSuccess() {
		 Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				ContentValues cv = new ContentValues();
				cv.put("sku", ConfigParam.getInstance(mActivity).SKU);
				cv.put("deviceNo", getDeviceId(mActivity));
				Logger.LOGD("[Device Id]" + getDeviceId(mActivity),true);

				String respone = Utils.httpPost("http://auth.sdkvendor.example:9090/RepeatabilityTest.php", cv);
				Logger.LOGD("respone=" + respone,true);
				try {
					JSONObject json = new JSONObject(respone);
					if (json.getString("respCode").equals("0000")) {
						Logger.LOGD("rep success", true);
						isRealSuccess = true;
						Logger.LOGD("userAge="+json.getString("userAge"),true);
						Intent data = new Intent();
						data.putExtra("message", "true");
						data.putExtra("userAge", json.getString("userAge"));
						setResult(1, data);

					} else {
						Logger.LOGD("rep failed",true);
						isRealSuccess = false;
					}
				} catch (JSONException e) {
					Logger.LOGE("IsRealSuccess err-" + e,true);
					nameFail();
				}
			}

		 });
		 thread.start();
		// Block until the check has finished so isRealSuccess is up to date
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			nameFail();
		}

	}

	/**
	 * Must run on the UI thread: it creates the web view and adds it, filling its parent, to the
	 * view with id webView_realname from the layout.
	 */
	public void RealNameFun(){
		Logger.LOGD("call RealNameFun");
		mWebView = new X5WebView(this, null);

		int viewId = mActivity.getResources().getIdentifier("webView_realname", "id", mActivity.getPackageName());
		mViewParent = this.findViewById(viewId);

		mViewParent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		mWebView.setWebViewClient(new WebViewClient(){
			// Returning false lets the web view load every link itself instead of handing it to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.LOGD("shouldOverrideUrlLoading");
				return false;
			}

			public void onPageFinished(WebView webView, String url) {
				Logger.LOGD("onPageFinished");
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
				Logger.LOGD("onShowCustomView");
			}

			@Override
			public void onHideCustomView() {
				Logger.LOGD("onHideCustomView");
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Logger.LOGD("onDownloadStart");
			}
		});

		WebSettings webSetting = mWebView.getSettings();

		webSetting.setAllowFileAccess(false);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);

		webSetting.setSupportMultipleWindows(false);

		webSetting.setAppCacheEnabled(true);

		webSetting.setDomStorageEnabled(true);

		webSetting.setJavaScriptEnabled(true);

		webSetting.setGeolocationEnabled(true);

		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

		// Cache, database and geolocation storage all go into private app directories obtained
		// from getDir.
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());

		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());

		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());

		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		long time = System.currentTimeMillis();

		// The page receives the same sku and deviceNo as the background check, so the server can
		// tie this verification to the device.
		mWebView.loadUrl("http://auth.sdkvendor.example:9090/index.html?sku="+ ConfigParam.getInstance(mActivity).SKU+"&deviceNo="+getDeviceId(mActivity));
		Logger.LOGD("cost time: " + (System.currentTimeMillis() - time));
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();

		// Exposes this activity's @JavascriptInterface methods, such as toNews, to page scripts
		// under the name java.
		mWebView.addJavascriptInterface(mActivity, "java");

	}

	@Override
	public void onBackPressed() {
		Logger.LOGD("onBackPressed");
		nameFail();
	}

	@JavascriptInterface
	public void toNews(String accessUrl) {
		Logger.LOGD("accessUrl=" + accessUrl);
		if (accessUrl.equals("success")) {
			IsRealSuccess();
			mActivity.finish();
		}
	}


	/**
	 * Records message false under result code 1 and closes the activity; the success path uses the
	 * same code, so callers must read the message extra to tell them apart.
	 */
	private void nameFail(){
		Intent data = new Intent();
		data.putExtra("message", "false");
		setResult(1, data);
		mActivity.finish();
	}

	/**
	 * Uses ANDROID_ID from API 23 on and the telephony device id below it; any exception is logged
	 * and the empty default is returned instead.
	 */
	public static String getDeviceId(Activity activity) {
		String deviceID = "";

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				deviceID =  Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceID = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			Logger.LOGE("[utils]get deviceid err-" + e,true);
		}
		return deviceID;

	}
}
