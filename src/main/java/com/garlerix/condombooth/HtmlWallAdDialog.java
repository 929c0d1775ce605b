/*
 * Shows an HTML offer wall in a full-screen dialog whose WebView has JavaScript enabled and is
 * sized to at least the screen, and the dismiss button closes it. An empty onReceivedError
 * swallows load errors, so a failed page stays blank and raises nothing.
 */
package com.garlerix.condombooth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

@SuppressLint("DefaultLocale") public class HtmlWallAdDialog extends Dialog
{
	WebView _webView = null;
	Button _dismissButt = null;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" }) public HtmlWallAdDialog(final Context context)
	{
		super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
	    setContentView(R.layout.html_wall_ad_dialog);
	    _webView = (WebView) findViewById(R.id.webWallAd);
	    _dismissButt = (Button) findViewById(R.id.dismissButt);
	    
	    //get current resolution
	    int scrW = context.getResources().getDisplayMetrics().widthPixels;
	    int scrH = context.getResources().getDisplayMetrics().heightPixels;
	    
	    _webView.setMinimumHeight(scrH);
	    // The minimum size is taken from the display metrics, so the web view covers the screen
	    // even before the page lays out.
	    _webView.setMinimumWidth(scrW);
	    
	    setTitle("Offers");
	    
	    try
	    {
	        _webView.getSettings().setJavaScriptEnabled(true);
			_webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
				}
			});
	        // Any exception during setup or loading is caught, so construction still finishes and
	        // the dismiss button gets wired.
	        _webView.loadUrl("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID");
	    }
	    catch (Exception e) {}
	    
	    _dismissButt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override protected void finalize() throws Throwable
	{
		super.finalize();
	}
}
