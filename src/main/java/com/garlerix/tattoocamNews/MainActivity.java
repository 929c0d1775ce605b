/*
 * Starts a one-time news fetch when the activity is created, then shows the first parsed entry's
 * body and version, or a failure note, in a long toast.
 */
package com.garlerix.tattoocamNews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

public class MainActivity extends Activity {

	private final int DIALOG_SHOW_NEW = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A null third argument keeps the built-in feed address, and the constructor samples
		// connectivity, so it must run before loadPage.
		NetworkActivity netAct = new NetworkActivity(this
				, new NetworkActivity.NetworkActivityCallback(){

					@Override
					public void OnReceivedNews(TattooCamNewsParser.Entry newsEntry) {
						if (newsEntry == null){
							Toast.makeText(MainActivity.this, "Result failed!", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MainActivity.this, "NEWS: " + newsEntry.body + " VER:" + newsEntry.version, Toast.LENGTH_LONG).show();
						}
					}
					
				}
				, null
			);
		// With no Wi-Fi or mobile link, this only shows a short toast, and the callback never
		// runs.
		netAct.loadPage();
	} // onCreate()

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}	// onCreateDialog()

}	// MainActivity
