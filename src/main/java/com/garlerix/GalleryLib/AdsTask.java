/*
 * Shows a banner ad inside a caller-supplied RelativeLayout, trying MobFox first and falling back
 * to AdMob. The constructor clears the layout and adds a hidden MobFox view; its listener makes
 * the view visible on success or, when no ad is found, posts requestAdmobAds, which swaps in an
 * AdMob smart banner. The host forwards its lifecycle calls to onResume, onPause and onDestroy;
 * onDestroy nulls the context, so the object is unusable afterwards. adRetry is shared by both
 * networks' listeners and reset on any successful load.
 */
package com.garlerix.GalleryLib;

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
	private RelativeLayout _adlayout = null;
	private Context _appContext;	
	private AdView mobfoxView = null;
	LocationListener locationListener = null;
	com.google.android.gms.ads.AdView adView = null;
	AdRequest adReq = null;
	Location location = null;
	LocationManager locationManager = null;
	/**
	 * Count of AdMob reloads since the last success; allows one retry per failure streak.
	 */
	int adRetry = 0;	
	boolean madFailed = false;
	AsyncTask<Integer, Integer, Long> adSchdlr = null;
	private String ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";
	private String MOBFOX_ID = "YOUR_MOBFOX_PUBLISHER_ID"; 
	/**
	 * The adView argument is cast to RelativeLayout outside any try, so another view type throws
	 * from the constructor; a null id keeps the default string.
	 */
	public AdsTask(Context context, View adView, View madV, String admobid, String mobfoxid){
		_appContext = context;
		if (admobid != null) ADMOB_ID = admobid;
		if (mobfoxid != null) MOBFOX_ID = mobfoxid;		
		_adlayout = (RelativeLayout) adView;		
		_adlayout.removeAllViews();
		try{loadMobFox();}catch(Exception d){;}			
	}
	/**
	 * Clearing first removes any AdMob fallback banner, so resuming always goes back to MobFox;
	 * with no MobFox view the layout stays empty.
	 */
	public void onResume() {
		_adlayout.removeAllViews();
		if (mobfoxView != null){
			_adlayout.addView(mobfoxView);
			mobfoxView.loadNextAd();
		}
	}
	public void onStart() {			
	}
	public void onPause() {
        if (mobfoxView != null) mobfoxView.pause();
        System.gc();
	}
	public void onStop() {
		
	}
	public void onDestroy() {			
		if (adSchdlr != null) adSchdlr.cancel(true);
		if (adView != null) adView.destroy();
		adView = null;
		adReq = null;		
		if (location != null) location.reset();		
		if (mobfoxView != null) {mobfoxView.pause(); mobfoxView = null;}
		location = null;	
		// locationManager is dereferenced whenever a listener is set, so the two are expected to
		// be assigned together.
		if (locationListener != null) locationManager.removeUpdates(locationListener);
		locationListener = null; locationManager = null;
		_appContext = null;
	}
	public void onConfigurationChanged() {
		
        if (mobfoxView != null) {
				mobfoxView.pause();
	            mobfoxView.resume();
        	}			       
	}		
	/**
	 * The view starts GONE so nothing shows until adLoadSucceeded makes it visible; any exception
	 * leaves mobfoxView null or unattached.
	 */
	private void loadMobFox(){
		try{	
			mobfoxView = new AdView(this._appContext, "http://my.mobfox.com/request.php", MOBFOX_ID, true, true);		
			mobfoxView.setAdspaceWidth(320);
			mobfoxView.setAdspaceHeight(50);
			mobfoxView.setAdspaceStrict(false); 
			mobfoxView.setAdListener(mobfoxLstnr);	
			mobfoxView.setVisibility(View.GONE);	 
			if(_adlayout != null)_adlayout.addView(mobfoxView); 
			
		}catch (Exception ex){;}
	}
   	AdListener mobfoxLstnr = new AdListener(){
		  @Override                                        
		  public void adClicked()  {;}
		  @Override	public void adClosed(Ad arg0, boolean arg1) {;}
		  @Override	public void adLoadSucceeded(Ad arg0) {
		  try {
				
				if (_adlayout != null) _adlayout.setVisibility(View.VISIBLE); 
				if (mobfoxView != null) mobfoxView.setVisibility(View.VISIBLE);
				adRetry = 0;
				
				} catch (Exception e) {	
					if (mobfoxView != null) mobfoxView.loadNextAd();
				}				 
			} 
			@Override  public void adShown(Ad arg0, boolean arg1) {;}
			// Posting to a new Handler defers the AdMob request to a later pass of the current
			// thread's looper instead of running it inside the MobFox callback.
			@Override	public void noAdFound() {						
				// Fall back to AdMob when MobFox has no ad
				try {	
					new Handler().post(
						 new Runnable() {
						    @Override
						    public void run () {requestAdmobAds();    
						}});				
				}catch(Exception ex){
					Log.d("Ads", "NO MOBFOX AD FOUND");
				}
			}};	

	void requestAdmobAds(){
		try{
			if (_adlayout != null) {
				_adlayout.removeAllViews();			
				if (adView != null) adView.destroy();
				// The context must be an Activity; otherwise the cast throws, the catch swallows
				// it, and the layout is left empty.
				adView = new com.google.android.gms.ads.AdView((Activity) _appContext);
				adView.setAdUnitId(ADMOB_ID);
				adView.setAdSize(AdSize.SMART_BANNER);
				_adlayout.addView(adView);
				adView.setAdListener(admobListener);
				adView.loadAd(getAdReq(true, false));							
			}								
		}catch(Exception ex){;	 }	 		
	}
	 com.google.android.gms.ads.AdListener admobListener = new com.google.android.gms.ads.AdListener(){
		@Override
		public void onAdLoaded() {			
			adRetry = 0;
			if (_adlayout != null) _adlayout.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAdOpened() {; }
		@Override
		public void onAdClosed() { } 
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Trace: first failure sees adRetry 0, reloads and sets 1; a second failure sees 1,
			// skips the reload and sets 2, so only one retry happens until onAdLoaded resets it.
			try{if (adRetry < 1) adView.loadAd(getAdReq(false, false)); adRetry++;}catch(Exception ex){;}
		}
		@Override
		public void onAdLeftApplication() {; }};
		/**
		 * Both branches build the same request with female gender; the flags do not change it, and
		 * null is returned if building throws.
		 */
		AdRequest getAdReq(boolean useLocation, boolean useGender){
			 AdRequest adReq = null;
				try {
					if (useLocation){
						adReq = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
					}else{
						adReq =	new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
					}}catch (Exception e){;}
			 
			 return adReq;
		}
		private class AdSchedulerTask extends AsyncTask<Integer, Integer, Long> {		 
			@Override
			 protected Long doInBackground(Integer... xCounts) {
					 try {
						 // Polls madFailed every 500 ms; onDestroy's cancel(true) interrupts the
						 // sleep and ends the loop early.
						 while (!madFailed) {Thread.sleep(500L);}
					 } catch (InterruptedException ex) {;}				  
				 return new Long(0);				 
			 }
			 protected void onProgressUpdate(Integer... values) { ; }
			 @Override
			 protected void onPostExecute(Long sbm) {			
				 try{
					// Rebuilds the MobFox view with the same settings as loadMobFox, replacing the
					// mobfoxView reference.
					mobfoxView = new AdView(_appContext, "http://my.mobfox.com/request.php", MOBFOX_ID, true, true);		
					mobfoxView.setAdspaceWidth(320);
					mobfoxView.setAdspaceHeight(50);
					mobfoxView.setAdspaceStrict(false); 
					mobfoxView.setAdListener(mobfoxLstnr);	
					mobfoxView.setVisibility(View.GONE);	 
					if(_adlayout != null)_adlayout.addView(mobfoxView); 
					
				}catch (Exception ex){;}
			 }
			 
		} 
}
