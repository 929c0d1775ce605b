/*
 * Drives the launcher activity PreHome, which starts Home and stays alive beneath it. The first
 * test checks that the first start carries FIRST_IN and that both shelves hold ten covers. It then
 * draws Home's window into an ARGB bitmap and writes it as a PNG. The second test moves PreHome
 * through pause, stop and restart to stand for Home and the editor covering it and then going
 * away. Returning to PreHome after the editor closes starts Home again without the first-run
 * extra, while returning after Back on Home finishes PreHome and starts nothing.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher opens Home, whose shelves hold the covers; writes target/screens/home.png. The launcher stays under Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherOpensHomeWithBothShelves() throws Exception
	{
		PreHome pre = Robolectric.buildActivity(PreHome.class).setup().get();
		Intent next = shadowOf(pre).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FIRST_IN", false));
		assertFalse(pre.isFinishing());

		Home home = Robolectric.buildActivity(Home.class, next).setup().get();
		assertEquals(10, ((Gallery) home.findViewById(R.id.gal1stRow)).getAdapter().getCount());
		assertEquals(10, ((Gallery) home.findViewById(R.id.gal2ndRow)).getAdapter().getCount());

		View root = home.getWindow().getDecorView();
		// setup has laid out the decor view, so its size is the window's, and drawing it onto the
		// Canvas renders all of Home's views.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/screens/home.png");
		// The folder is made first because FileOutputStream cannot create missing parent folders.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}

	@Test
	public void launcherReopensHomeAfterEditorAndEndsAfterBackOnHome() throws Exception
	{
		ActivityController<PreHome> pre = Robolectric.buildActivity(PreHome.class).setup();
		Home home = Robolectric.buildActivity(Home.class, shadowOf(pre.get()).getNextStartedActivity()).setup().get();
		// Pausing and stopping the launcher matches Home now covering it; the restart below
		// matches the launcher coming back to the front.
		pre.pause().stop();

		File photo = TestPhotos.jpeg("CondomBooth/DCIM/back.jpg", 60, 40, Color.RED);
		Gallery shelf = (Gallery) home.findViewById(R.id.gal1stRow);
		shelf.performItemClick(shelf.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.choiceGal).performClick();
		// The result carries the photo's file Uri as its data, the same shape the file browser
		// returns.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		EditCover ed = Robolectric.buildActivity(EditCover.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ed.onBackPressed();
		// Back on the editor asks for confirmation. The positive button confirms, and idle runs
		// whatever the click posted to the main looper before isFinishing is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhotos.idle();
		assertTrue(ed.isFinishing());

		pre.restart().start().resume();
		Intent again = shadowOf(pre.get()).getNextStartedActivity();
		assertEquals(Home.class.getName(), again.getComponent().getClassName());
		// Only the first start is marked as first.
		assertFalse(again.hasExtra("FIRST_IN"));

		home = Robolectric.buildActivity(Home.class, again).setup().get();
		pre.pause().stop();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		pre.restart().start().resume();
		// After Back on Home, the launcher finishes when it returns to the front and starts
		// nothing.
		assertTrue(pre.get().isFinishing());
		assertNull(shadowOf(pre.get()).getNextStartedActivity());
	}
}
