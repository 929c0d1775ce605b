/*
 * Tests a text overlay's round trip. EditCover's text button starts AddText for result, addText
 * fills in AddText and presses OK, and the result fed back to EditCover adds one ImageView holding
 * the drawn text. A second pass reopens that text from the choice list. The reopened request
 * carries the earlier values, so changing only the text keeps the font, size and colour.
 * assertValues holds the first pass's values and checks the returned result, the reopened request
 * and the second result.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Text over the photo: AddText (with its colour picker) returns the text, EditCover draws and edits it. */
@RunWith(RobolectricTestRunner.class)
public class TextTest
{
	/** Runs AddText on the intent: types the text; if pick, picks font 2, size 48 and red (third swatch); presses OK. */
	static Intent addText(Intent in, String text, boolean pick)
	{
		// idle lets AddText finish the work that setup posted before its fields are touched.
		AddText at = Robolectric.buildActivity(AddText.class, in).setup().get();
		TestPhotos.idle();
		((EditText) at.findViewById(R.id.edit_txtInput)).setText(text);
		// With pick false the spinners and colour stay as the incoming intent set them, which the
		// second pass relies on.
		if (pick)
		{
			((Spinner) at.findViewById(R.id.edit_txtFontSpnr)).setSelection(2);
			((Spinner) at.findViewById(R.id.edit_txtSizeSpnr)).setSelection(8);
			// The colour button opens a dialog whose content is rows of swatches; child 2 of row 1
			// is the one expected to give red.
			at.findViewById(R.id.edit_txtColorButt).performClick();
			ViewGroup colors = (ViewGroup) EditorDialogsTest.content(ShadowDialog.getLatestDialog());
			((ViewGroup) colors.getChildAt(1)).getChildAt(2).performClick();
			// The sample text takes the picked colour at once, before OK.
			assertEquals(Color.RED, ((TextView) at.findViewById(R.id.edit_textSample)).getCurrentTextColor());
		}
		TestPhotos.idle();
		at.findViewById(R.id.edit_txtOkButt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
		return shadowOf(at).getResultIntent();
	}

	/** The values that the first AddText run picked. */
	static void assertValues(String text, Intent i)
	{
		// Spinner index 2 is expected to give the font file and index 2 below, and size index 8
		// the size 48.
		assertEquals(text, i.getStringExtra("TEXT"));
		assertEquals("fonts/averiaserif_regular.ttf", i.getStringExtra("FONT"));
		assertEquals(2, i.getIntExtra("FONTINDEX", -1));
		assertEquals(48, i.getIntExtra("SIZE", -1));
		assertEquals(Color.RED, i.getIntExtra("COLOR", 0));
	}

	/**
	 * Returns true at the first pixel whose alpha byte is nonzero. The unsigned shift by 24 keeps
	 * only the alpha, so an all-transparent bitmap gives false.
	 */
	static boolean hasInk(Bitmap bm)
	{
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		for (int p : px)
		{
			if (p >>> 24 != 0)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void textIsAddedThenEditedInPlace() throws Exception
	{
		EditCover ec = TestPhotos.editCover(TestPhotos.jpeg("DCIM/txt.jpg", 40, 30, Color.GRAY), R.drawable.durex1).get();
		ViewGroup root = (ViewGroup) ec.findViewById(android.R.id.content);
		int views = root.getChildCount();
		ec.findViewById(R.id.edit_textButt).performClick();
		IntentForResult req = shadowOf(ec).getNextStartedActivityForResult();
		assertEquals(AddText.class.getName(), req.intent.getComponent().getClassName());

		Intent res = addText(req.intent, "Hello", true);
		assertValues("Hello", res);
		shadowOf(ec).receiveResult(req.intent, Activity.RESULT_OK, res);
		// Adding the text adds exactly one view to the content root.
		assertEquals(views + 1, root.getChildCount());
		View text = EditorDialogsTest.added(root);
		Bitmap first = EditorDialogsTest.bitmap(text);
		assertTrue(hasInk(first));

		// with a text present, the text button offers the choice; its row reopens AddText with the values
		ec.findViewById(R.id.edit_okNewTxtButt).performClick();
		// With a text present, the text button shows the choice list instead of starting AddText
		// at once.
		ec.findViewById(R.id.edit_textButt).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.txtChcList);
		TestPhotos.idle();
		assertEquals(1, list.getAdapter().getCount());
		// The single row is the text just added.
		list.performItemClick(list.getChildAt(0), 0, 0);
		req = shadowOf(ec).getNextStartedActivityForResult();
		assertValues("Hello", req.intent);

		// only the text changes: font, size and colour come back as they went in
		res = addText(req.intent, "Bye", false);
		assertValues("Bye", res);
		shadowOf(ec).receiveResult(req.intent, Activity.RESULT_OK, res);
		// The edit redraws into the same view: the child count is unchanged and the view holds a
		// different Bitmap object.
		assertEquals(views + 1, root.getChildCount());
		Bitmap second = EditorDialogsTest.bitmap(text);
		assertNotSame(first, second);
		assertTrue(hasInk(second));
		ec.findViewById(R.id.edit_textButt).performClick();
		// The choice list still has one row, so the edit did not add a second text.
		assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.txtChcList)).getAdapter().getCount());
	}
}
