// Stands in for the Google Mobile Ads service, which is not available here: no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest
{
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final int GENDER_FEMALE = 2;

	public static class Builder
	{
		/**
		 * The gender is dropped here; the real builder stores it.
		 */
		public Builder setGender(int gender)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
