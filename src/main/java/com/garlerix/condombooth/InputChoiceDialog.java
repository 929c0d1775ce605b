/*
 * Asks where the picture should come from: the camera button reports 0 and the gallery button
 * reports 1 to the InputChoiceListener, and then the dialog closes. Home treats 0 as a camera
 * capture and 1 as a picture chooser.
 */
package com.garlerix.condombooth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

public class InputChoiceDialog extends Dialog implements android.view.View.OnClickListener
{
	ImageButton _camChoice = null;
	ImageButton _galChoice = null;
	Context _baseContext = null;
	/**
	 * Receives 0 or 1; it must be non-null, because onClick calls it without a check.
	 */
	InputChoiceListener _listener = null;
	
	public InputChoiceDialog(Context context, int coverId, InputChoiceListener listener)
    {
	    super(context);
	    
	    setContentView(R.layout.input_choice);
	    setTitle("Use picture from..");
	    
	    _listener = listener;
	    _camChoice = (ImageButton) findViewById(R.id.choiceCam);
	    _galChoice = (ImageButton) findViewById(R.id.choiceGal);
	    
	    _camChoice.setOnClickListener(this);
	    _galChoice.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v)
	{
		if( v.getId() == R.id.choiceCam )
		{
			_listener.onSelect(0);
		}
		else if( v.getId() == R.id.choiceGal )
		{
			_listener.onSelect(1);
		}
		
		// Dismisses after any click, so the dialog is gone before the activity that the listener
		// launches returns.
		dismiss();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		_camChoice = null;
		_galChoice = null;
		_baseContext = null;
		System.gc();
	}
	
	public interface InputChoiceListener
	{
		public abstract void onSelect(int chc);
	}
}
