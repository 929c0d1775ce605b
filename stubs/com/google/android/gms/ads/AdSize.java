// Stands in for the Google Mobile Ads service, which is not available here: no ad is ever served.
package com.google.android.gms.ads;

public class AdSize
{
	/**
	 * No width or height here, unlike the real smart banner.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
