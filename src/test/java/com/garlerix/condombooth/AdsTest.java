/*
 * Builds Home with FIRST_IN and checks its ads in two stages. Right after create, the banner is a
 * MobFox AdView and an "Offers" wall dialog is showing. After the rest of the lifecycle and an
 * idle, the banner has been replaced by a single AdMob AdView, the main looper is idle and adRetry
 * is 2. Dismissing the wall closes it, and back finishes Home.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Ads on Home: MobFox banner, AdMob fallback with one retry, the first-entry app wall, back. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Test
	public void bannerFallsBackToAdMobWallClosesBackFinishes()
	{
		ReflectionHelpers.setStaticField(Home.class, "_hasCheckNews", true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("FIRST_IN", true);
		// Only create() runs here, so the first checks see the state straight after onCreate.
		ActivityController<Home> ctl = Robolectric.buildActivity(Home.class, i).create();
		Home home = ctl.get();
		ViewGroup ad = home.findViewById(R.id.adcontent);
		assertTrue(ad.getChildAt(0) instanceof com.adsdk.sdk.banner.AdView);

		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall instanceof HtmlWallAdDialog);
		assertEquals("Offers", shadowOf(wall).getTitle());

		ctl.start().postCreate(null).resume().visible();
		TestPhotos.idle();
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		// adRetry is read by reflection; the value 2 pins the retry counter after the fallback.
		assertEquals(2, (int) ReflectionHelpers.getField(home._adsTask, "adRetry"));

		wall.findViewById(R.id.dismissButt).performClick();
		assertFalse(wall.isShowing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
