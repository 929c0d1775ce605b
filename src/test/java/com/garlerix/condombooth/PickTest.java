/*
 * Drives Home from a tap on a shelf cover, through the choice dialog, to the activity Home starts
 * for result, then feeds that activity's result back and checks that Home starts EditCover on the
 * photo with the cover's frame and finishes. The gallery test runs the real file browser on the
 * pick intent. The camera test registers a minimal media provider that records the path Home asks
 * it to scan. In both tests choose comes first and assertEditor last, and each
 * getNextStartedActivity call consumes one started intent.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlerix.filebrowser.FilebrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A cover, then a photo from the app's file browser or from the camera, opens the editor with the cover's frame. */
@RunWith(RobolectricTestRunner.class)
public class PickTest
{
	/**
	 * A Home built fresh before each test; both helpers read the intents it has started.
	 */
	private Home _home;

	@Before
	public void openHome() throws Exception
	{
		// _hasCheckNews is static on Home. Setting it to true before Home is built skips the news
		// check, so no news dialog can become the latest dialog in place of the cover choice.
		Field news = Home.class.getDeclaredField("_hasCheckNews");
		news.setAccessible(true);
		news.set(null, true);
		// setup runs create, start and resume, so the shelves are laid out and their children
		// exist for performItemClick.
		_home = Robolectric.buildActivity(Home.class).setup().get();
	}

	@Test
	public void galleryChoicePicksThroughFileBrowser() throws Exception
	{
		// The photo goes into the folder that the pick intent's PATH extra must name, so the
		// browser opens there and lists it.
		File photo = TestPhotos.jpeg("CondomBooth/DCIM/pick.jpg", 60, 40, Color.RED);
		Intent chooser = choose(R.id.gal1stRow, 0, R.id.choiceGal);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Home wraps the real request in a chooser, so the pick intent is read back from
		// EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", pick.getType());
		assertEquals(photo.getParent(), pick.getStringExtra("PATH"));

		// Resolving the inner intent checks that the manifest routes image picks to the app's own
		// file browser.
		ResolveInfo found = _home.getPackageManager().resolveActivity(pick, 0);
		assertEquals(FilebrowserActivity.class.getName(), found.activityInfo.name);

		FilebrowserActivity fb = Robolectric.buildActivity(FilebrowserActivity.class, pick).setup().get();
		ListView list = (ListView) fb.findViewById(com.garlerix.filebrowser.R.id.fileList);
		// Row 0 is the parent-folder entry, so the single photo sits at row 1.
		assertEquals("pick.jpg", list.getAdapter().getItem(1));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The browser's result is delivered under the chooser intent, since that is the intent
		// Home started for result.
		shadowOf(_home).receiveResult(chooser, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());

		assertEditor(photo, R.drawable.monster);
	}

	@Test
	public void cameraChoiceOpensEditorOnWrittenShot() throws Exception
	{
		// Registers Media under the media-store authority, so Home's call to that provider lands
		// in Media.call.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent shoot = choose(R.id.gal2ndRow, 0, R.id.choiceCam);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// The output Uri is the fixed one that Media.call returns, not a file Uri of the shot.
		assertEquals("content://media/external/images/media/1", shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// Media kept the argument Home passed to call. That argument is the shot's path, which
		// must lie in the camera folder under external storage.
		File shot = new File(Media.scanned);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "CondomBooth/DCIM"), shot.getParentFile());

		// Five zero bytes make a file that exists but does not decode as an image.
		try (FileOutputStream out = new FileOutputStream(shot))
		{
			out.write(new byte[5]);
		}
		// With an undecodable shot, Home starts nothing and stays open.
		shadowOf(_home).receiveResult(shoot, Activity.RESULT_OK, null);
		assertNull(shadowOf(_home).getNextStartedActivity());
		assertFalse(_home.isFinishing());

		// A real JPEG is written over the same name, so the second identical result opens the
		// editor.
		TestPhotos.jpeg("CondomBooth/DCIM/" + shot.getName(), 60, 40, Color.RED);
		shadowOf(_home).receiveResult(shoot, Activity.RESULT_OK, null);
		assertEditor(shot, R.drawable.okamoto003);
	}

	/** Host's part: the media provider; below target R the framework swaps EXTRA_OUTPUT for its scan's Uri. */
	public static class Media extends ContentProvider
	{
		/**
		 * The last argument Home passed to call. It is static because Robolectric creates the
		 * provider instance and the test holds no reference to it.
		 */
		static String scanned;

		/**
		 * Answers every method with the same content Uri under EXTRA_STREAM and records the
		 * argument.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate()
		{
			// Returning true marks the provider as loaded. The other overrides return empty
			// results because the tests use only call.
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o)
		{
			return null;
		}

		@Override
		public String getType(Uri u)
		{
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v)
		{
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a)
		{
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a)
		{
			return 0;
		}
	}

	/** Taps the cover at pos on a shelf and the choice in the dialog; returns the intent Home starts for result. */
	private Intent choose(int shelf, int pos, int choice)
	{
		// Tapping a cover shows the choice dialog, so it is the latest dialog when the choice is
		// clicked. The return value is whatever Home started in response, or null.
		Gallery gal = (Gallery) _home.findViewById(shelf);
		gal.performItemClick(gal.getChildAt(pos), pos, pos);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return shadowOf(_home).getNextStartedActivity();
	}

	/** Home has started EditCover on the photo with the frame, and finished; the editor shows both. */
	private void assertEditor(File photo, int frame)
	{
		Intent edit = shadowOf(_home).getNextStartedActivity();
		assertEquals(EditCover.class.getName(), edit.getComponent().getClassName());
		assertEquals(Uri.fromFile(photo), edit.getData());
		assertEquals(frame, edit.getIntExtra("R_ID", 0));
		assertTrue(_home.isFinishing());

		// Both tests write 60x40 photos, hence the fixed sizes checked below.
		EditCover ed = Robolectric.buildActivity(EditCover.class, edit).setup().get();
		Bitmap pic = ((BitmapDrawable) ((ImageView) ed.findViewById(R.id.editImage)).getDrawable()).getBitmap();
		assertEquals(60, pic.getWidth());
		assertEquals(40, pic.getHeight());
		Bitmap frm = ((BitmapDrawable) ((ImageView) ed.findViewById(R.id.editCover)).getDrawable()).getBitmap();
		// sameAs compares pixels, so the editor must show the frame resource exactly as decoded.
		assertTrue(frm.sameAs(BitmapFactory.decodeResource(ed.getResources(), frame)));
	}
}
