// Stands in for the Google Mobile Ads service, which is not available here: no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	private final Handler _handler = new Handler(Looper.getMainLooper());

	private AdListener _listener = null;

	// Like a network SDK, the answer comes later on the main looper, never inside loadAd.
	private final Runnable _noFill = new Runnable()
	{
		@Override
		public void run()
		{
			if (_listener != null)
				_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	};

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdListener(AdListener listener)
	{
		_listener = listener;
	}

	/**
	 * An unset unit ID or size throws in the real view, not here.
	 */
	public void loadAd(AdRequest request)
	{
		_handler.post(_noFill);
	}

	public void destroy()
	{
		_handler.removeCallbacks(_noFill);
		_listener = null;
	}
}
