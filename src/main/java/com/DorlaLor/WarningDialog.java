/*
 * Shows a warning for one blocked app (method name, app name and icon) and reports the user's
 * choice through a Callback. The OK button only dismisses, while the delete button first sets a
 * flag and then dismisses. The cancel and dismiss listeners pass that flag to the callback.
 */
package com.DorlaLor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class WarningDialog extends Dialog {
	
	
	public static interface Callback 
	{
		/**
		 * willDelete is true only when the delete button closed the dialog.
		 */
		public void onCallback(boolean willDelete);
	}
	
	Callback _callback=null;
	boolean _isWillDelete=false;
	/**
	 * Set by the cancel listener so that the dismiss listener that follows skips a second call.
	 */
	boolean _isCanceled=false;
	
	public WarningDialog(Context cxt,DorlaLor.Info info,Callback callback)
	{
		super(cxt);
		
		this.setContentView(R.layout.warning_dialog);
		
		_callback=callback;
	
		TextView methodtxt=(TextView)this.findViewById(R.id.blockmethod);
		TextView appnametxt=(TextView)this.findViewById(R.id.appblockname);
		ImageView appIcon=(ImageView)this.findViewById(R.id.appIcon);
		Button okButt=(Button)this.findViewById(R.id.okButt);
		Button delButt=(Button)this.findViewById(R.id.delButt);
		
		
		// Any failure here, such as an uninstalled package, is swallowed and leaves the later
		// views unset.
		try{
			methodtxt.setText(DorlaLor.getMethodName(info.method));
			appnametxt.setText(info.details1);
			
			// details1 is used both as the shown name and as the package name for the icon lookup.
			String pkg=info.details1;
			Drawable icon=this.getContext().getPackageManager().getApplicationIcon(pkg);
			appIcon.setImageDrawable(icon);
			
		}catch(Exception e){}
		
		
		okButt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				WarningDialog.this.dismiss();
			}
		});
		delButt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The flag must be set before dismiss, because the dismiss listener reads it.
				_isWillDelete=true;
				WarningDialog.this.dismiss();
			}
		});
		
		this.setOnCancelListener(new OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				_isCanceled=true;
				// The callback passed to the constructor must not be null, or closing the dialog
				// throws here.
				_callback.onCallback(_isWillDelete);
			}
		});
		// The OK button reaches here with _isWillDelete still false. A cancel is followed by a
		// dismiss, which then leaves the callback to the cancel listener, so it runs once.
		this.setOnDismissListener(new OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog) {
				if (!_isCanceled)
					_callback.onCallback(_isWillDelete);
			}
		});
	}
}
