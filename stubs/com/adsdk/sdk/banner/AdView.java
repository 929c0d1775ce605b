// Stands in for the MobFox ad service, which is not available here: no ad is ever served.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.AdListener;

public class AdView extends View
{
	private final Handler _handler = new Handler(Looper.getMainLooper());

	private AdListener _listener = null;

	private boolean _loading = false;

	// Like a network SDK, the answer comes later on the main looper, never inside loadNextAd.
	private final Runnable _noAd = new Runnable()
	{
		@Override
		public void run()
		{
			_loading = false;
			if (_listener != null)
				_listener.noAdFound();
		}
	};

	// Nothing is loaded here: the owner calls loadNextAd.
	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation)
	{
		super(context);
	}

	public void setAdspaceWidth(int width)
	{
	}

	public void setAdspaceHeight(int height)
	{
	}

	public void setAdspaceStrict(boolean strict)
	{
	}

	public void setAdListener(AdListener listener)
	{
		_listener = listener;
	}

	public void loadNextAd()
	{
		_loading = true;
		_handler.removeCallbacks(_noAd);
		_handler.post(_noAd);
	}

	// A pending answer waits until resume.
	public void pause()
	{
		_handler.removeCallbacks(_noAd);
	}

	public void resume()
	{
		if (_loading)
			loadNextAd();
	}
}
