package com.garlerix.condombooth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: writes JPEG photos and opens the editor on them as Home does. */
public class TestPhotos
{
	/** Writes a w x h JPEG of one colour under external storage at the given relative path. */
	public static File jpeg(String path, int w, int h, int color) throws Exception
	{
		// The path is relative to external storage. Its folders are made if missing.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Quality 100 keeps the single colour close, though JPEG is still lossy. Callers
			// therefore compare with a tolerance.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/** Opens EditCover on the photo with the frame, as Home's result handling does. */
	public static ActivityController<EditCover> editCover(File photo, int frameId)
	{
		// "R_ID" carries the cover's frame resource, as Home sends it.
		Intent i = new Intent().setData(Uri.fromFile(photo)).putExtra("R_ID", frameId);
		return Robolectric.buildActivity(EditCover.class, i).setup();
	}

	public static void idle()
	{
		// Runs everything posted to the main looper, so the UI work behind a click completes.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
