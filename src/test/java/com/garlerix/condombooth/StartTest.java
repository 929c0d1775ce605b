package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens Home, whose shelves hold the covers; writes target/screens/home.png. */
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
		assertTrue(pre.isFinishing());

		Home home = Robolectric.buildActivity(Home.class, next).setup().get();
		assertEquals(10, ((Gallery) home.findViewById(R.id.gal1stRow)).getAdapter().getCount());
		assertEquals(10, ((Gallery) home.findViewById(R.id.gal2ndRow)).getAdapter().getCount());

		View root = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/screens/home.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
