/*
 * Manages one banner ad inside a host RelativeLayout. A hidden MobFox view is tried first, and the
 * layout is shown once it loads. When MobFox reports no ad, a posted task replaces the layout
 * contents with an AdMob smart banner, which retries once on failure. The host calls onResume,
 * onPause, onConfigurationChanged and onDestroy from its own lifecycle. onResume puts the MobFox
 * view back, and onDestroy releases the views and location objects.
 */
package com.garlerix.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class AdsTask {
	
	private Context _appContext = null;	
	private RelativeLayout _adlayout = null;

	private AdView mobfoxView = null;
	
	LocationListener locationListener = null;
	
	com.google.android.gms.ads.AdView adView = null;
	AdRequest adReq = null;

	Location location = null;
	LocationManager locationManager = null;
	/**
	 * Counts AdMob load failures since the last success. Either network's success callback resets
	 * it to 0.
	 */
	int adRetry = 0;
	boolean madFailed = false;
	AsyncTask<Integer, Integer, Long> adSchdlr = null;
		
	/**
	 * These defaults stay only when the constructor receives null for the matching ID.
	 */
	private String ADMOB_ID = "ADMOB_AD_UNIT_ID_PLACEHOLDER";
	private String MOBFOX_ID = "MOBFOX_ID_PLACEHOLDER";
	
	AdListener mobfoxLstnr = new AdListener() {
		
		@Override
		public void noAdFound() {
			
			try {
				// fall back to AdMob when MobFox has nothing to show
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						requestAdmobAds();
					}
				});
			}
			catch (Exception e) {
				
				Log.d("Ads", "NO MOBFOX AD FOUND");
			}
		}
		
		@Override
		public void adLoadSucceeded(Ad arg0) {
			
			try
			{
				if(_adlayout != null)
				{
					_adlayout.setVisibility(View.VISIBLE);
				}
				
				if(mobfoxView != null) {
					mobfoxView.setVisibility(View.VISIBLE);
				}				
				
				adRetry = 0;
			}
			catch (Exception e) {
				
				// If showing the loaded ad throws, a fresh MobFox ad is requested.
				if(mobfoxView != null) {
					mobfoxView.loadNextAd();
				}
			}
		}
		
		@Override
		public void adShown(Ad arg0, boolean arg1) {
		}
		
		@Override
		public void adClosed(Ad arg0, boolean arg1) {
		}
		
		@Override
		public void adClicked() {
		}
	};
	
	com.google.android.gms.ads.AdListener admobListener = new com.google.android.gms.ads.AdListener() {
		
		@Override
		public void onAdLoaded() {

			adRetry = 0;
			
			if(_adlayout != null)
			{
				_adlayout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onAdOpened() {
		}
		
		@Override
		public void onAdLeftApplication() {
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			
			try
			{
				// Trace: on the first failure adRetry is 0, so the ad is reloaded and adRetry
				// becomes 1. On the second failure there is no reload and adRetry becomes 2.
				if(adRetry < 1)
				{
					adView.loadAd(getAdReq(false, false));
				}

				adRetry++;
			}
			catch (Exception e) {
			}
		}
		
		@Override
		public void onAdClosed() {
		}
	};
	
	/**
	 * layout must be a RelativeLayout, because this cast sits outside any try and a wrong type
	 * throws. context is cast to Activity only when AdMob is requested, and a failed cast is
	 * swallowed there.
	 */
	public AdsTask(Context context, View layout, View madView, String admobid, String mobfoxid) {
		
		_appContext = context;

		if(admobid != null)
		{
			ADMOB_ID = admobid;
		}

		if(mobfoxid != null)
		{
			MOBFOX_ID = mobfoxid;
		}
		
		_adlayout = (RelativeLayout) layout;
		_adlayout.removeAllViews();

		try
		{
			loadMobFox();

		}
		catch (Exception e) {
		}
	}
		
	public void onResume() {
		

		// Clearing first also removes an AdMob view that took over, so resuming always returns to
		// MobFox.
		_adlayout.removeAllViews();

		if(mobfoxView != null)
		{
			_adlayout.addView(mobfoxView);
			mobfoxView.loadNextAd();
		}
	}
	
	public void onPause() {
		
		
		if(mobfoxView != null)
		{
			mobfoxView.pause();
		}		
		
		System.gc();
	}
	
	public void onDestroy() {
		
		
		if(adSchdlr != null)
		{
			adSchdlr.cancel(true);
		}
		
		if(adView != null)
		{
			adView.destroy();
		}
		
		adView = null;
		adReq = null;
		
		if(location != null)
		{
			location.reset();
		}
		
		if(mobfoxView != null)
		{
			mobfoxView.pause();
			mobfoxView = null;
		}
		
		location = null;
				
		if(locationListener != null)
		{
			locationManager.removeUpdates(locationListener);
		}
		
		locationListener = null;
		locationManager = null;
		
		_appContext = null;
	}
	
	/**
	 * Polls madFailed every 500 ms off the UI thread. An interrupt, such as the one from
	 * cancel(true), ends the wait. onPostExecute then runs on the UI thread and builds the same
	 * hidden MobFox view as loadMobFox. AsyncTask does not call onPostExecute after a cancel.
	 */
	private class AdSchedulerTask extends AsyncTask<Integer, Integer, Long>{

		@Override
		protected Long doInBackground(Integer... params) {
			
			while (!madFailed) {
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					break;
				}
			}

			return new Long(0);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {		
		}
		
		@Override
		protected void onPostExecute(Long result) {

			try {
				mobfoxView = new AdView(_appContext, "http://my.mobfox.com/request.php", MOBFOX_ID, true, true);
				mobfoxView.setAdspaceWidth(320);
				mobfoxView.setAdspaceHeight(50);
				mobfoxView.setAdspaceStrict(false);
				mobfoxView.setAdListener(mobfoxLstnr);
				mobfoxView.setVisibility(View.GONE);

				if(_adlayout != null) {
					_adlayout.addView(mobfoxView);
				}
			} catch (Exception e) {
			}
		}
	};

	public void onStart() {
	}
	
	public void onStop() {
	}
	
	public void onConfigurationChanged() {

		if(mobfoxView != null) {
			
			// Pausing and then resuming restarts the MobFox view after a configuration change.
			mobfoxView.pause();
			mobfoxView.resume();
		}
	}

	private void loadMobFox() {
	
		try
		{
			mobfoxView = new AdView(_appContext, "http://my.mobfox.com/request.php", MOBFOX_ID, true, true);
			mobfoxView.setAdspaceWidth(320);
			mobfoxView.setAdspaceHeight(50);
			mobfoxView.setAdspaceStrict(false);
			mobfoxView.setAdListener(mobfoxLstnr);
			mobfoxView.setVisibility(View.GONE);

			if(_adlayout != null)
			{
				_adlayout.addView(mobfoxView);
			}
		}
		catch (Exception e) {
		}
	}
	
	void requestAdmobAds() {

		try
		{
			if(_adlayout != null)
			{
				_adlayout.removeAllViews();
				// The previous AdMob view is destroyed before it is replaced, so repeated no-ad
				// callbacks do not pile up banners.
				if(adView != null) adView.destroy();

				adView = new com.google.android.gms.ads.AdView((Activity) _appContext);
				adView.setAdUnitId(ADMOB_ID);
				adView.setAdSize(AdSize.SMART_BANNER);

				_adlayout.addView(adView);

				adView.setAdListener(admobListener);
				adView.loadAd(getAdReq(true, false));
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Always builds a request with gender set to female. If building throws, null is returned and
	 * passed to loadAd.
	 */
	AdRequest getAdReq(boolean useLocation, boolean useGender) {
		
		AdRequest adreq = null;
		
		try {
			adreq = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
		}
		catch (Exception e) {
		}
		
		return adreq;
	}
}
