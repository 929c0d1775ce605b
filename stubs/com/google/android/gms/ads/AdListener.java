// Stands in for the Google Mobile Ads service, which is not available here: no ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLeftApplication()
	{
	}
}
