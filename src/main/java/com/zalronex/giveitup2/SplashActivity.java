/*
 * Shows a launch screen that first initializes the ad SDK. When setup reports INIT_CONFIG_DONE and
 * the splash API says it is supported, a splash ad is placed in its own full-screen container.
 * Otherwise, or when that ad closes or fails to load, gotoMainActivity opens MainActivity one
 * second later and finishes this activity. onResume and onPause forward the activity lifecycle to
 * the ad SDK.
 */
package com.zalronex.giveitup2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.gs.sdk.ads.GemAds;
import com.android.gs.sdk.ads.GemErrorCode;
import com.android.gs.sdk.ads.GemInterstitial;
import com.android.gs.sdk.ads.GemSplash;
import com.android.gs.sdk.ads.IGemInitListener;
import com.android.gs.sdk.ads.IGemInterstitialAdsListener;
import com.android.gs.sdk.ads.IGemSplashAdsListener;
import com.mellevex.unitygame.MainActivity;

public class SplashActivity extends Activity
{
	private static final String GEM_KEY = "YOUR_GEM_APP_KEY";
	private static final String CHANNEL_ID = "YOUR_GEM_CHANNEL_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The root layout fills the screen, so the activity has a view while the asynchronous init
		// call is still pending.
		FrameLayout container = new FrameLayout(this);
		setContentView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
		// The result arrives through onInitDone, and each of its branches ends in either
		// buildSplash or gotoMainActivity.
		GemAds.initAPI(this, GEM_KEY, CHANNEL_ID, new IGemInitListener()
		{
			@Override
			public void onInitDone(GemErrorCode errCode)
			{		
				// Only INIT_CONFIG_DONE counts as success; any other code skips the ad and goes
				// straight to the main screen.
				if(errCode == GemErrorCode.INIT_CONFIG_DONE)
				{
					// Even after a successful init, the splash API can decline, and then the
					// splash ad is skipped as well.
					if(GemSplash.getAPI().isSupport())
					{
						Log.e("IAP", "ok");	
						buildSplash();
					}
					else 
					{
						Log.e("IAP", "fail "+errCode.toString());
						gotoMainActivity();
					}
				}
				else 
				{
					Log.e("IAP", "fail 11 "+errCode.toString());			
					gotoMainActivity();
				
				}
				
			}
		});
		
		
		
	}
	
	
	/*********************插页式广告*********************************/
	private void initInter()
	{
		
		
		// The listener is bound to the placement "pause". onInterstitialClosed runs initInter
		// again, so a fresh listener is registered after each close.
		GemInterstitial.getAPI().setInterstitialAdsListener("pause", new IGemInterstitialAdsListener() {
			
			@Override
			public void onInterstitialShown(String placement) {
				Log.e("IAP", "插页式广告展示");
				
			}
			
			@Override
			public void onInterstitialPreparedFailed(String placement, GemErrorCode errorCode) {
				Log.e("IAP", "插页式广告加载失败"+errorCode.toString());
				
			}
			
			@Override
			public void onInterstitialPrepared(String placement) {
				Log.e("IAP", "插页式广告加载完成");
				
			}
			
			@Override
			public void onInterstitialClosed(String placement) {
				Log.e("IAP", "插页式广告关闭");
				initInter();
				
			}
			
			@Override
			public void onInterstitialClicked(String placement) {
				
				
			}
		});
	}
	
	/**********************开屏广告************************************/
private void buildSplash()
{
	// A second full-screen layer is stacked over the root by addContentView and handed to the
	// splash API as the place where the ad is drawn.
	ViewGroup container = new FrameLayout(this);
	
	addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	GemSplash.getAPI().setSplashContainer(container);
	// Closed and prepared-failed both lead to gotoMainActivity, so the user leaves this screen
	// whether or not the ad appears; shown and clicked only log.
	GemSplash.getAPI().setSplashAdsListener(new IGemSplashAdsListener() {
		
		@Override
		public void onSplashShown() {
			Log.e("IAP", "Splash ok");
			
			
		}
		
		@Override
		public void onSplashClosed() {
			
			Log.e("IAP", "Splash close");
			
			gotoMainActivity();
		}
		
		@Override
		public void onSplashClicked() {
			Log.e("IAP", "Splash click");
			
		}
		
		@Override
		public void onSplashPreparedFailed(GemErrorCode errorCode) {
			Log.e("IAP", "Splash failed "+errorCode);
			
			gotoMainActivity();
			
		}
	});
}
	
	private void gotoMainActivity()
	{
		// The Handler binds to the looper of the calling thread, and the Runnable runs there 1000
		// ms later.
		Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable(){
             @Override
             public void run() {          
                  Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                  SplashActivity.this.startActivity(mainIntent);
                  // Finishing removes the splash from the back stack, so Back in MainActivity does
                  // not return here.
                  SplashActivity.this.finish();
             }
        }, 1000);   // 1秒后跳转到主界面
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// The ad SDK is told about each resume and pause so it can follow the activity's state.
    	GemAds.onActivityResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	GemAds.onActivityPause(this);
    }
}
