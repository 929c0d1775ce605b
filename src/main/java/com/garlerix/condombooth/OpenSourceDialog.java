/*
 * Shows a title-less dialog whose three text views are filled from three raw text resources, one
 * resource per view. The constructor inflates the layout, finds the views and keeps the context's
 * resources before loading each file in turn. onStop then drops all four references.
 */
package com.garlerix.condombooth;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.widget.TextView;

import java.io.InputStream;

public class OpenSourceDialog extends Dialog{

	TextView _licenseText1 = null, _licenseText2=null, _licenseText3=null;
	Resources _res = null;
	
	public OpenSourceDialog(Context context) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_src_credit);

		_licenseText1 = (TextView)findViewById(R.id.licen_1);
		_licenseText2 = (TextView)findViewById(R.id.licen_2);
		_licenseText3 = (TextView)findViewById(R.id.licen_3);

		// Must be set before the loadLicenRaw calls below, which read _res.
		_res = context.getResources();

		loadLicenRaw(R.raw.license_acknowledgement, _licenseText1);
		loadLicenRaw(R.raw.ofl, _licenseText2);
		loadLicenRaw(R.raw.sxc_hu, _licenseText3);
	}

	@Override
	protected void onStop() {
		
		super.onStop();

		_licenseText1 = null;
		_licenseText2 = null;
		_licenseText3 = null;
		_res = null;
	}

	private void loadLicenRaw(int resId, TextView textView) {
		try (InputStream inStream = _res.openRawResource(resId)) {
			
			// The buffer is sized from available() and filled by a single read. The bytes are
			// decoded with the platform default charset.
			byte[]buffer = new byte[inStream.available()];
			inStream.read(buffer);
			
			textView.setText(new String(buffer));

		} catch (Exception e) {
			// Any failure while opening or reading shows this fixed text in place of the file
			// contents.
			textView.setText("Error: can't show help.");
		}
	}
}
