/*
 * Sets Home's static _hasCheckNews by reflection and builds Home, then opens About from the about
 * button. It taps five link views, checking that each starts ACTION_VIEW on the expected address.
 * Finally it opens the open source dialog and compares its three text views with the raw
 * resources.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About: Home's about button opens the dialog; its links view their pages; open source shows the three texts. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
	@Test
	public void aboutLinksAndOpenSourceTexts() throws Exception
	{
		Field news = Home.class.getDeclaredField("_hasCheckNews");
		news.setAccessible(true);
		// The field is static, so null is passed as the instance.
		news.set(null, true);
		Home home = Robolectric.buildActivity(Home.class, new Intent()).setup().get();
		home.findViewById(R.id.mAbtButt).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof About && about.isShowing());

		// ids and urls pair by index, and the last four views come in pairs that share an address.
		int[] ids = { R.id.fb_like, R.id.about_buy, R.id.cart, R.id.abtVoteImg, R.id.abtVoteTxt };
		String[] urls = { "https://www.facebook.com/pages/Example-Page/100000000000000",
			"http://www.amazon.com/gp/mas/dl/android?p=com.garlerix.condombooth",
			"http://www.amazon.com/gp/mas/dl/android?p=com.garlerix.condombooth",
			"https://market.android.com/details?id=com.garlerix.condombooth",
			"https://market.android.com/details?id=com.garlerix.condombooth" };
		for (int i = 0; i < ids.length; i++)
		{
			about.findViewById(ids[i]).performClick();
			Intent view = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}

		about.findViewById(R.id.abtOpnSrcButt).performClick();
		// The open source dialog is looked up only after TestPhotos.idle().
		TestPhotos.idle();
		Dialog credits = ShadowDialog.getLatestDialog();
		assertTrue(credits instanceof OpenSourceDialog && credits.isShowing());
		int[] texts = { R.id.licen_1, R.id.licen_2, R.id.licen_3 };
		int[] raws = { R.raw.license_acknowledgement, R.raw.ofl, R.raw.sxc_hu };
		for (int i = 0; i < texts.length; i++)
		{
			try (InputStream in = home.getResources().openRawResource(raws[i]))
			{
				String raw = new String(in.readAllBytes());
				// Requiring more than 20 characters keeps an empty resource from matching an empty
				// view.
				assertTrue(raw.length() > 20);
				assertEquals(raw, ((TextView) credits.findViewById(texts[i])).getText().toString());
			}
		}
	}
}
