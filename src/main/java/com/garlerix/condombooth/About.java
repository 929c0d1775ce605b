/*
 * Shows an untitled about dialog whose images and texts each open a fixed web address in a viewer
 * chosen by the system, and whose open-source button swaps this dialog for an OpenSourceDialog.
 * One shared click handler tells the taps apart by view id, and every link is launched through the
 * context passed to the constructor.
 */
package com.garlerix.condombooth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Dialog implements android.view.View.OnClickListener{
	Button _opnSrcButt = null;
	ImageView _voteImg = null;
	ImageView _fb = null;
	ImageView _cart = null;
	TextView _voteTxt = null;
	TextView _aboutLog = null;
	TextView _aboutBuy = null;
	Context _baseContext;
	
	public About(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about);
		_aboutLog = (TextView)findViewById(R.id.aboutLog);
		_aboutBuy = (TextView)findViewById(R.id.about_buy);
		_opnSrcButt = (Button)findViewById(R.id.abtOpnSrcButt);
		_voteImg = (ImageView)findViewById(R.id.abtVoteImg);
		_voteTxt = (TextView)findViewById(R.id.abtVoteTxt);
		_baseContext = context;
		_fb = (ImageView)findViewById(R.id.fb_like);
		_cart = (ImageView)findViewById(R.id.cart);
		
		 _fb.setOnClickListener(this);
		 _cart.setOnClickListener(this);
		 _aboutBuy.setOnClickListener(this);
		_voteImg.setOnClickListener(this);
		_voteTxt.setOnClickListener(this);
		// The open-source button gets its own listener instead of the shared one; it shows the new
		// dialog first and then dismisses this one, using the stored context.
		_opnSrcButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new OpenSourceDialog(_baseContext).show();
				About.this.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Buy text and cart image share one target, as do vote image and vote text; ids not
		// matched here are ignored.
		if(v.getId() == R.id.fb_like){
			Uri uri =Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000");
		Intent  intent = new Intent(Intent.ACTION_VIEW,uri);
		_baseContext.startActivity(intent);
		}
		else if(v.getId() == R.id.about_buy||v.getId() == R.id.cart){
			Uri uri =Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.garlerix.condombooth");
		Intent  intent = new Intent(Intent.ACTION_VIEW,uri);
		_baseContext.startActivity(intent);
		}
		else if(v.getId() == R.id.abtVoteImg||v.getId() == R.id.abtVoteTxt){
			Uri uri =Uri.parse("https://market.android.com/details?id=com.garlerix.condombooth");
		Intent  intent = new Intent(Intent.ACTION_VIEW,uri);
		_baseContext.startActivity(intent);
		}
		
		
	}

	@Override
	protected void onStop() {
		// Releases the views and the launching context once the dialog is no longer visible.
		super.onStop();
		_aboutLog = null;
		_fb = null;
		_cart = null;
		_baseContext = null;
		System.gc();
	}
	
	
}
