/*
 * Drives GalleryLibActivity on a folder of five files, opened at b. It checks which files are
 * listed and shown, the share intent, hiding of the strip on timer ticks sent by hand, and the
 * delete prompts until nothing is left.
 */
package com.garlerix.GalleryLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garlerix.condombooth.TestPhotos;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Gallery: lists a folder's pictures, shows the opened one, shares, hides the strip when idle, deletes. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	@Test
	public void listsSharesHidesAndDeletesPictures() throws Exception
	{
		File a = TestPhotos.jpeg("gal/a.jpg", 40, 30, 0xFFFF0000);
		File b = TestPhotos.jpeg("gal/b.JPEG", 40, 30, 0xFF00FF00);
		File c = TestPhotos.jpeg("gal/c.png", 40, 30, 0xFF0000FF);
		File txt = TestPhotos.jpeg("gal/notes.txt", 4, 4, 0xFF000000);
		// notes.txt and a file named only ".jpg" sit in the same folder but must be neither listed
		// nor deleted, which the count of 3 and the final check rely on.
		File bare = TestPhotos.jpeg("gal/.jpg", 4, 4, 0xFF000000);

		Intent open = new Intent().setData(Uri.fromFile(b));
		// setup() runs create, start, resume and visible, so the views are laid out before the
		// pause.
		ActivityController<GalleryLibActivity> ctl = Robolectric.buildActivity(GalleryLibActivity.class, open).setup();
		ctl.pause(); // stops the 1 s timer thread; its ticks are sent by hand below
		GalleryLibActivity gal = ctl.get();
		Gallery strip = gal.findViewById(R.id.gallery);
		View menu = gal.findViewById(R.id.galLOMenuHolder);
		ImageView bg = gal.findViewById(R.id.galleryBG);
		// The three listed files are a, c and b; b's uppercase ".JPEG" still counts as a picture.
		assertEquals(3, strip.getAdapter().getCount());
		// A mostly green pixel proves the background shows b, the file named in the intent's data.
		int px = ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(20, 15);
		assertTrue(Color.green(px) > 200 && Color.red(px) < 40 && Color.blue(px) < 40);

		gal.findViewById(R.id.galMenuShare).performClick();
		Intent chooser = shadowOf(gal).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share action wraps an ACTION_SEND in a chooser, with b's file Uri as the stream.
		assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// _threadHandler is private, so reflection fetches it to deliver timer ticks directly.
		Field f = GalleryLibActivity.class.getDeclaredField("_threadHandler");
		f.setAccessible(true);
		Handler ticks = (Handler) f.get(gal);
		// After nine ticks the strip is still visible; the tenth hides both the strip and the
		// menu.
		for (int i = 0; i < 9; i++)
		{
			ticks.sendEmptyMessage(0);
		}
		TestPhotos.idle();
		assertEquals(View.VISIBLE, strip.getVisibility());
		ticks.sendEmptyMessage(0);
		TestPhotos.idle();
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		// A tap on the background brings the strip and menu back.
		bg.performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());

		gal.findViewById(R.id.galMenuDel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The prompt names the full path of the picture currently shown.
		assertEquals("Are you sure want to delete " + b.getPath() + " ?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhotos.idle();
		assertFalse(b.exists());
		assertTrue(a.exists() && c.exists());
		assertEquals(2, strip.getAdapter().getCount());
		// With two pictures left, deleting one does not close the gallery.
		assertFalse(gal.isFinishing());
		for (int left = 2; left > 0; left--)
		{
			// each prompt names the picture shown then (a red, c blue), and Confirm deletes that one
			File shown = Color.red(((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(20, 15)) > 200 ? a : c;
			gal.findViewById(R.id.galMenuDel).performClick();
			ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Are you sure want to delete " + shown.getPath() + " ?", shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestPhotos.idle();
			assertFalse(shown.exists());
		}
		assertFalse(a.exists() || c.exists());
		assertTrue(txt.exists() && bare.exists());
		// Deleting the last picture finishes the activity, and the two non-picture files survive.
		assertTrue(gal.isFinishing());
	}
}
