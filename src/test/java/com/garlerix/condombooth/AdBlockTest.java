/*
 * Tests the package branch of the ad-block check through Home. Without a blocker no warning
 * appears. After org.adaway is installed, each new Home shows a warning naming the method and the
 * package. OK finishes Home without starting anything, and delete starts an uninstall request and
 * then finishes. Back on a WarningDialog built directly calls its callback once with false.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.DorlaLor.DorlaLor;
import com.DorlaLor.WarningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The ad-block check on Home: an installed blocker brings the warning; OK or delete closes Home; none, no warning. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest
{
	private static Home home()
	{
		// Every Home built here starts with _hasCheckNews set to true.
		ReflectionHelpers.setStaticField(Home.class, "_hasCheckNews", true);
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	@Test
	public void blockerWarnsAndOkOrDeleteClosesHome()
	{
		Home home = home();
		assertFalse(ShadowDialog.getLatestDialog() instanceof WarningDialog);
		assertFalse(home.isFinishing());

		// org.adaway is one of DorlaLor's known packages, so the app branch fires.
		String pkg = "org.adaway";
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The package stays installed for each later home() in this test, so every later Home
		// shows the warning.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		home = home();
		Dialog dg = ShadowDialog.getLatestDialog();
		assertTrue(dg instanceof WarningDialog);
		assertEquals(DorlaLor.getMethodName(DorlaLor.METHOD_APP),
				((TextView) dg.findViewById(com.DorlaLor.R.id.blockmethod)).getText().toString());
		assertEquals(pkg, ((TextView) dg.findViewById(com.DorlaLor.R.id.appblockname)).getText().toString());
		dg.findViewById(com.DorlaLor.R.id.okButt).performClick();
		TestPhotos.idle();
		assertTrue(home.isFinishing());
		// OK only finishes Home; no activity is started.
		assertNull(shadowOf(home).getNextStartedActivity());

		home = home();
		ShadowDialog.getLatestDialog().findViewById(com.DorlaLor.R.id.delButt).performClick();
		TestPhotos.idle();
		Intent del = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		// A "package:" Uri names the app the delete request is for.
		assertEquals(Uri.parse("package:" + pkg), del.getData());
		assertTrue(home.isFinishing());

		// back cancels the warning: its callback runs once, not deleting
		int[] calls = new int[2];
		DorlaLor.Info ai = new DorlaLor.Info();
		ai.method = DorlaLor.METHOD_APP;
		ai.details1 = pkg;
		WarningDialog w = new WarningDialog(home, ai, willDelete -> calls[willDelete ? 1 : 0]++);
		w.show();
		w.onBackPressed();
		TestPhotos.idle();
		assertEquals(1, calls[0]);
		assertEquals(0, calls[1]);
	}
}
