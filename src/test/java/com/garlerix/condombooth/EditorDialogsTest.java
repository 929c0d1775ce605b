package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The editor's effect and prop dialogs, opened by EditCover's buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest
{
	/** The view that a dialog set as its content. */
	static View content(Dialog d)
	{
		// The dialog's own layout sits as the only child of its content frame, so child 0 is the
		// view passed to setContentView.
		return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Bitmap bitmap(View v)
	{
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	/** The topmost ImageView over the editor: the last text or prop added. */
	static ImageView added(ViewGroup root)
	{
		// Walks down from the top of the z-order. The root must hold at least one ImageView.
		for (int i = root.getChildCount() - 1; ; i--)
		{
			if (root.getChildAt(i) instanceof ImageView)
			{
				return (ImageView) root.getChildAt(i);
			}
		}
	}

	/**
	 * Clicks row `position` of a dialog whose content is the AdapterView itself. No row view is
	 * passed, and the id equals the position.
	 */
	static void pick(Dialog d, int position)
	{
		((AdapterView<?>) content(d)).performItemClick(null, position, position);
	}

	@Test
	public void effectsRedrawFromOriginalAndPropsComeAndGo() throws Exception
	{
		File photo = TestPhotos.jpeg("DCIM/fx.jpg", 40, 30, 0xFF3060A0);
		EditCover ec = TestPhotos.editCover(photo, R.drawable.durex1).get();
		Bitmap pic = bitmap(ec.findViewById(R.id.editImage));
		int c = pic.getPixel(5, 5);
		// twice negative is still negative; 8 levels of slack for the RGB 565 that
		// Canvas.drawBitmap(int[], .., hasAlpha false, ..) goes through
		for (int i = 0; i < 2; i++)
		{
			ec.findViewById(R.id.edit_effectButt).performClick();
			pick(ShadowDialog.getLatestDialog(), 7);
			// Each pass is compared with the untouched first reading c, not with the previous
			// pass. This means the effect is applied to the original photo each time rather than
			// stacked.
			int n = pic.getPixel(5, 5);
			for (int shift = 0; shift < 24; shift += 8)
			{
				// Only the blue, green and red bytes are checked.
				assertEquals(255 - (c >> shift & 0xFF), n >> shift & 0xFF, 8);
			}
		}

		ViewGroup root = (ViewGroup) ec.findViewById(android.R.id.content);
		int views = root.getChildCount();
		ec.findViewById(R.id.edit_propButt).performClick();
		pick(ShadowDialog.getLatestDialog(), 4);
		assertEquals(views + 1, root.getChildCount());
		View prop = added(root);
		Bitmap shown = bitmap(prop);
		// Decoded through the same Resources, so any density scaling matches and the sizes can be
		// compared exactly.
		Bitmap src = BitmapFactory.decodeResource(ec.getResources(), EditCover.PropArray[4]);
		assertEquals(src.getWidth(), shown.getWidth());
		assertEquals(src.getHeight(), shown.getHeight());
		int x = src.getWidth() / 2, y = src.getHeight() / 2;
		for (int shift = 0; shift < 32; shift += 8)
		{
			// All four bytes, alpha included, are checked, each within 17.
			assertEquals(src.getPixel(x, y) >> shift & 0xFF, shown.getPixel(x, y) >> shift & 0xFF, 17);
		}

		ec.findViewById(R.id.edit_cclNewTxtButt).performClick();
		// Cancelling hides the prop; it stays in the hierarchy as GONE.
		assertEquals(View.GONE, prop.getVisibility());
		// with no text or prop left, the text button skips the choice dialog
		ec.findViewById(R.id.edit_textButt).performClick();
		// A started activity, rather than a dialog, shows the text button went straight to the
		// text screen.
		assertNotNull(shadowOf(ec).getNextStartedActivityForResult());
	}

	@Test
	public void reopenedPropKeepsItsPlace() throws Exception
	{
		EditCover ec = TestPhotos.editCover(TestPhotos.jpeg("DCIM/prop.jpg", 40, 30, Color.GRAY), R.drawable.durex1).get();
		ec.findViewById(R.id.edit_propButt).performClick();
		pick(ShadowDialog.getLatestDialog(), 0);
		// Runs posted work so the new prop is in the hierarchy before it is looked up.
		TestPhotos.idle();
		ImageView prop = added((ViewGroup) ec.findViewById(android.R.id.content));
		// The drag from (10,10) to (70,50) gives the expected translate (70 − 10, 50 − 10) = (60,
		// 40).
		EditCoverTest.stroke(prop, 10, 10, 40, 30, 70, 50, 70, 50);
		Matrix moved = new Matrix();
		moved.setTranslate(60, 40);
		assertEquals(moved, prop.getImageMatrix());
		ec.findViewById(R.id.edit_okNewTxtButt).performClick();

		// the text button lists the prop; picking it reopens it, and a touch leaves it where it was
		ec.findViewById(R.id.edit_textButt).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.txtChcList);
		// Runs posted work so the list's rows exist before getChildAt(0).
		TestPhotos.idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A touch with no movement must leave the matrix equal to the one saved before OK.
		EditCoverTest.stroke(prop, 100, 100, 100, 100);
		assertEquals(moved, prop.getImageMatrix());
	}
}
