/*
 * Opens EditCover on a 400x300 photo with the durex1 frame and checks its touch and buttons.
 * stroke feeds one-finger MotionEvents to a view. The tests cover dragging and four turns of the
 * photo, and erasing the frame only while erase is on. They also cover OK saving a 720-wide JPEG
 * under CondomBooth/Images and opening the gallery, with the source kept only when asked, and Home
 * opening when the save fails. Last comes cancel, whose Yes deletes the source unless it is kept.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garlerix.GalleryLib.GalleryLibActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor: moving and turning the photo, erasing the frame, saving and discarding. */
@RunWith(RobolectricTestRunner.class)
public class EditCoverTest
{
	private static File photo() throws Exception
	{
		// Always the same relative path, so the output name IMG_1.jpg is the same in every test.
		return TestPhotos.jpeg("CondomBooth/DCIM/IMG_1.jpg", 400, 300, 0xFF336699);
	}

	private static EditCover open(File photo)
	{
		return TestPhotos.editCover(photo, R.drawable.durex1).get();
	}

	/** Dispatches a one-finger stroke through the given points to the view. */
	static void stroke(View v, float... xy)
	{
		// All events share down time t, and event i is stamped t + 10i ms.
		long t = SystemClock.uptimeMillis();
		// A trailing odd coordinate is ignored; a single pair yields only ACTION_DOWN, because i
		// == 0 is tested first.
		int n = xy.length / 2;
		for (int i = 0; i < n; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[2 * i], xy[2 * i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Opens the editor on a fresh photo; unless keep, first turns "keep camera shots" off. */
	private static EditCover open(File photo, boolean keep)
	{
		EditCover ec = open(photo);
		if (!keep)
		{
			// commit() writes the preference at once, before any button reads it.
			PreferenceManager.getDefaultSharedPreferences(ec).edit().putBoolean("menuIsSaveCamShot", false).commit();
		}
		return ec;
	}

	@Test
	public void dragMovesPhotoAndFourTurnsBringItBack() throws Exception
	{
		EditCover ec = open(photo());
		ImageView pic = ec.findViewById(R.id.editImage);
		// The last point repeats (160, 140) so the up event lands where the last move did, giving
		// a translation of 160-100 = 60 and 140-100 = 40.
		stroke(pic, 100, 100, 130, 120, 160, 140, 160, 140);
		Matrix moved = new Matrix();
		moved.setTranslate(60, 40);
		assertEquals(moved, pic.getImageMatrix());

		for (int i = 0; i < 4; i++)
		{
			ec.findViewById(R.id.edit_rotateButt).performClick();
			// The matrix differs after one, two and three taps and equals the dragged one again
			// after the fourth.
			assertEquals(i == 3, moved.equals(pic.getImageMatrix()));
		}
	}

	@Test
	public void strokeClearsFrameOnlyWhenEraseIsOn() throws Exception
	{
		EditCover ec = open(photo());
		ImageView cover = ec.findViewById(R.id.editCover);
		ImageView del = ec.findViewById(R.id.edit_delButt);
		Bitmap frame = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		// frame row 20 lies in the opaque top border: a slow drag from x 50 to 160, a flick to 200
		float[] p = new float[28];
		for (int i = 0; i < 14; i++)
		{
			// Points 0 to 11 run x = 50..160 in steps of 10 and points 12 and 13 sit at x = 200,
			// all at y = 20; mapPoints then turns these frame-bitmap coordinates into view
			// coordinates.
			p[2 * i] = i < 12 ? 50 + 10 * i : 200;
			p[2 * i + 1] = 20;
		}
		cover.getImageMatrix().mapPoints(p);

		del.performClick();
		// The first tap turns erase on, as the changed icon shows.
		assertEquals(R.drawable.edit_frame_on_icon, shadowOf(del.getDrawable()).getCreatedFromResId());
		stroke(cover, p);
		for (int x = 50; x <= 120; x += 10)
		{
			assertEquals("x=" + x, 0, frame.getPixel(x, 20) >>> 24);
		}
		// the stroke's end, under the finger when it lifts, is erased too
		assertTrue(frame.getPixel(200, 20) >>> 24 < 255);
		// Row 40 stays fully opaque, so erasing follows the stroke rather than clearing the frame.
		assertEquals(255, frame.getPixel(100, 40) >>> 24);

		del.performClick();
		assertEquals(R.drawable.edit_frame_icon, shadowOf(del.getDrawable()).getCreatedFromResId());
		// The copy taken before the second stroke lets sameAs prove that no pixel changed with
		// erase off.
		Bitmap before = frame.copy(Bitmap.Config.ARGB_8888, false);
		stroke(cover, p);
		assertTrue(before.sameAs(frame));
	}

	@Test
	public void okSavesWideJpegOpensGalleryAndKeepsSourceOnlyIfAskedOrSaveFails() throws Exception
	{
		for (boolean keep : new boolean[] {true, false})
		{
			File src = photo();
			EditCover ec = open(src, keep);
			ec.findViewById(R.id.edit_okButt).performClick();
			File out = new File(Environment.getExternalStorageDirectory(), "CondomBooth/Images/IMG_1.jpg");
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(out.getPath(), o);
			// The saved image is 720 pixels wide although the photo is 400 wide.
			assertEquals(720, o.outWidth);
			assertEquals("image/jpeg", o.outMimeType);
			Intent next = shadowOf(ec).getNextStartedActivity();
			assertEquals(GalleryLibActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(out.getPath(), next.getData().getPath());
			assertTrue(ec.isFinishing());
			// The source survives exactly when keeping camera shots is on.
			assertEquals(keep, src.exists());
			out.delete();
		}

		// a file stands where the save folder should be: nothing is saved, the photo stays
		File src = photo();
		EditCover ec = open(src, false);
		File dir = new File(Environment.getExternalStorageDirectory(), "CondomBooth/Images");
		// The earlier rounds left Images empty, so delete succeeds, and a plain file then takes
		// its place so the save cannot write.
		assertTrue(dir.delete() && dir.createNewFile());
		ec.findViewById(R.id.edit_okButt).performClick();
		// A failed save leads to Home instead of the gallery.
		assertEquals(Home.class.getName(), shadowOf(ec).getNextStartedActivity().getComponent().getClassName());
		assertTrue(src.exists());
	}

	@Test
	public void cancelAsksAndYesDeletesSourceOnlyIfNotKept() throws Exception
	{
		for (boolean keep : new boolean[] {true, false})
		{
			File src = photo();
			EditCover ec = open(src, keep);
			ec.findViewById(R.id.edit_cancelButt).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The negative button only closes the question; the editor stays open.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			TestPhotos.idle();
			assertFalse(dialog.isShowing());
			assertFalse(ec.isFinishing());

			// Back raises the same question as the cancel button.
			ec.onBackPressed();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestPhotos.idle();
			assertTrue(ec.isFinishing());
			assertEquals(keep, src.exists());
		}
	}
}
