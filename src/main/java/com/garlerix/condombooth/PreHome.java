/*
 * Starts Home with FIRST_IN set to true when created. When the activity is brought back, it
 * finishes if the static gb_lastActHome flag is set, and otherwise starts Home again without the
 * extra.
 */
package com.garlerix.condombooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PreHome extends Activity
{
	public static boolean gb_lastActHome = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, Home.class);
		i.putExtra("FIRST_IN", true);
		startActivity(i);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (gb_lastActHome)
			finish();
		else
			startActivity(new Intent(this, Home.class));
	}
}
