// Stands in for the MobileCore ad service, which is not available here: no ad is ever served.
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore
{
	public enum LOG_TYPE { DEBUG }

	public enum AD_UNITS { OFFERWALL, SLIDER }

	public static class Slider
	{
		// The slider menu itself is not drawn: only the content view is set.
		public void setContentViewWithSlider(Activity activity, int layoutId)
		{
			activity.setContentView(layoutId);
		}
	}

	private static final Slider _slider = new Slider();

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits)
	{
	}

	public static Slider getSlider()
	{
		return _slider;
	}

	// There is no ad: the offer wall shows nothing.
	public static void showOfferWall(Activity activity)
	{
	}
}
