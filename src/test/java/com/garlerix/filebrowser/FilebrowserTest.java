/*
 * Builds a folder holding two pictures whose extensions differ in case, a text file and a
 * subfolder, then opens FilebrowserActivity on it with a get-content intent whose PATH extra names
 * the folder. It checks the listed names and their types, read by reflection from _fileTypes. It
 * then waits for the _loader thread to make thumbnails, opens the subfolder and picks a picture,
 * which must come back as the result and finish the activity. names copies the adapter's items in
 * order, and icon returns the bitmap shown in a row's icon view.
 */
package com.garlerix.filebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlerix.condombooth.TestPhotos;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The file browser lists a folder, shows picture thumbnails, opens folders and returns a picture. */
@RunWith(RobolectricTestRunner.class)
public class FilebrowserTest
{
	@Test
	public void listsThumbnailsOpensFolderAndReturnsPicture() throws Exception
	{
		File a = TestPhotos.jpeg("fb/a.jpg", 256, 128, Color.RED);
		TestPhotos.jpeg("fb/b.JPEG", 40, 30, Color.BLUE);
		File c = TestPhotos.jpeg("fb/sub/c.jpg", 32, 32, Color.GREEN);
		new File(a.getParentFile(), "notes.txt").createNewFile();

		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("PATH", a.getParent());
		FilebrowserActivity fb = Robolectric.buildActivity(FilebrowserActivity.class, pick).setup().get();
		ListView list = (ListView) fb.findViewById(R.id.fileList);
		// The parent entry comes first, then the folder, then the files; b.JPEG is typed PIC, so
		// the extension's case does not matter.
		assertArrayEquals(new String[] {"..", "sub", "a.jpg", "b.JPEG", "notes.txt"}, names(list));
		assertArrayEquals(new Object[] {FilebrowserActivity.FILETYPE.DIR, FilebrowserActivity.FILETYPE.DIR,
				FilebrowserActivity.FILETYPE.PIC, FilebrowserActivity.FILETYPE.PIC, FilebrowserActivity.FILETYPE.FILE},
				(Object[]) field(fb, "_fileTypes"));

		((Thread) field(fb, "_loader")).join(5000);
		TestPhotos.idle();
		// The 256x128 picture is shown halved at 128x64, while the 40x30 picture keeps its size.
		assertEquals(128, icon(list, 2).getWidth());
		assertEquals(64, icon(list, 2).getHeight());
		assertEquals(40, icon(list, 3).getWidth());
		assertEquals(30, icon(list, 3).getHeight());

		// Row 1 is the subfolder sub; opening it relists the adapter.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestPhotos.idle();
		assertArrayEquals(new String[] {"..", "c.jpg"}, names(list));

		// Row 1 in the subfolder is c.jpg, and clicking a picture returns its file Uri.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
		assertEquals(Uri.fromFile(c), shadowOf(fb).getResultIntent().getData());
		assertTrue(fb.isFinishing());
	}

	private static String[] names(ListView list)
	{
		String[] out = new String[list.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++)
		{
			out[i] = (String) list.getAdapter().getItem(i);
		}
		return out;
	}

	private static Bitmap icon(ListView list, int row)
	{
		return ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.fileIcon)).getDrawable()).getBitmap();
	}

	private static Object field(Object o, String name) throws Exception
	{
		Field f = FilebrowserActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
