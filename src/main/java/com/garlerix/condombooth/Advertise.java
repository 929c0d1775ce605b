/*
 * Adapts the AdsTask base for this app: the constructor passes only the activity and the ad view,
 * with null for the other three arguments. The wall dialog, the offer wall and back handling are
 * each a single call.
 */
package com.garlerix.condombooth;

import android.app.Activity;
import android.view.View;

import com.garlerix.GalleryLib.AdsTask;
import com.ironsource.mobilcore.MobileCore;

public class Advertise extends AdsTask
{
	private Activity _activity = null;

	public Advertise(Activity activity, View adcontent)
	{
		super(activity, adcontent, null, null, null);
		_activity = activity;
	}

	public void loadAppNextInstWall()
	{
		new HtmlWallAdDialog(_activity).show();
	}

	public void showCachedIntrAd(boolean show)
	{
		MobileCore.showOfferWall(_activity);
	}

	public void onBackPressed(Activity activity)
	{
		activity.finish();
	}
}
