/*
 * Shows one interstitial ad as soon as the activity is created and closes itself when the ad fails
 * or is dismissed. onCreate finds the container and calls showAD to request the ad. The SDK then
 * calls onAdReady, which places the ad in that container.
 */
package com.mellevex.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zalronex.giveitup2.R;
import com.oppo.mobad.ad.InterstitialAd;
import com.oppo.mobad.listener.IInterstitialAdListener;

public class InterstitialADActivity extends Activity implements IInterstitialAdListener {
	private static final String TAG = InterstitialADActivity.class.getSimpleName();
	InterstitialAd iad;
	RelativeLayout adContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        adContainer = findViewById(R.id.ad_container);
        Log.i("tmk", "tmk---oncreate adContainer=" + adContainer);
        showAD();
	}
	
	public void showAD() {
		// An existing ad object is reused, so a later showAD call loads the same instance again.
		if (iad == null) {
			iad = new InterstitialAd(this, "648", InterstitialADActivity.this);
		}
		iad.loadAd();
	}

	@Override
	public void onAdFailed(String errMsg) {
		Log.d(TAG, "onAdFailed：errMsg=" + errMsg);
		// Finishing here keeps the activity from staying open with an empty container.
		finish();
	}

	@Override
	public void onAdReady() {
		Log.d(TAG, "onAdReady");
		if (null != iad) {
			// This depends on onCreate having set adContainer before showAD started the load.
			iad.showAd(adContainer);
		}
	}

	@Override
	public void onAdShow() {
		Log.d(TAG, "onAdShow");
	}

	@Override
	public void onAdDismissed() {
		Log.d(TAG, "onAdDismissed");
		finish();
	}

	@Override
	public void onAdClick() {
		Log.d(TAG, "onAdClick");
	}

	@Override
	public void onVerify(int eventCode, String msg) {
		Log.d(TAG, "onVerify:code=" + eventCode + ",msg=" + msg);
	}
}
