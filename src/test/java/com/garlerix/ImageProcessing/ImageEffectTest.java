package com.garlerix.ImageProcessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pixel library: hue shifts by colour phase, on int arrays and into a bitmap; tint; blending. */
@RunWith(RobolectricTestRunner.class)
public class ImageEffectTest
{
	@Test
	public void hueShiftTouchesOnlyTheChosenPhase()
	{
		// 3 x 2, row-major: red, yellow, green / half-transparent green, blue, magenta
		int[] src = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0x8000FF00, 0xFF0000FF, 0xFFFF00FF };
		int[] dest = new int[6];
		ImageEffect fx = new ImageEffect();
		// mode 3 is phase 2 (hues 91..150): green turns 120 degrees to blue, keeping alpha
		fx.adjustedHue(src, dest, 3, 2, 120, 0, 0, 3);
		int[] want = { 0xFFFF0000, 0xFFFFFF00, 0xFF0000FF, 0x800000FF, 0xFF0000FF, 0xFFFF00FF };
		assertArrayEquals(want, dest);
		// The source array is left unchanged.
		assertEquals(0xFF00FF00, src[2]);

		// mode 0 turns all phases: red to green, blue to red; the bitmap gets pixel (x, y)
		Bitmap bm = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		fx.adjustedHue(src, bm, 3, 2, 120, 0, 0, 0);
		assertEquals(0xFF00FF00, bm.getPixel(0, 0));
		assertEquals(0xFF0000FF, bm.getPixel(2, 0));
		assertEquals(0xFFFF0000, bm.getPixel(1, 1));

		// a negative shift wraps below 0 degrees: red turned by -120 is blue, not red
		fx.adjustedHue(src, dest, 1, 1, -120, 0, 0, 0);
		assertEquals(0xFF0000FF, dest[0]);
	}

	@Test
	public void tintWithoutChangeKeepsColourAndGrey()
	{
		int[] src = { 0xFFFF0000, 0xFF808080 };
		int[] dest = new int[2];
		// Zero shift and zero adjustments must return the input exactly, grey included.
		new ImageEffect().adjustedHue2(src, dest, 2, 1, 0, 0, 0, 0);
		assertArrayEquals(src, dest);
	}

	@Test
	public void alphaBlendMixesByTopOpacity()
	{
		// half-opaque red over blue: half of each, keeping the top's alpha
		int c = new BlendEffect().blendPixel(BlendEffect.BlendModes.ALPHA, 0x80FF0000, 0xFF0000FF);
		assertEquals(0x80, c >>> 24);
		// Delta 1 allows for rounding, since 0x80 is a little over half of 255.
		assertEquals(128, c >> 16 & 0xFF, 1);
		assertEquals(0, c >> 8 & 0xFF);
		assertEquals(127, c & 0xFF, 1);
	}

	@Test
	public void phasesMeetEverySixtyDegrees()
	{
		ImageEffect fx = new ImageEffect();
		for (int p = 0; p < 6; p++)
		{
			// Phase p ends inclusive at 30 + 60p. Phase 1 covers 31..90, and phase 0 wraps around
			// to include 0.
			int edge = 30 + 60 * p;
			assertTrue(fx.checkColorPhase(edge, p));
			assertFalse(fx.checkColorPhase(edge + 1, p));
			assertTrue(fx.checkColorPhase(edge + 1, (p + 1) % 6));
			assertFalse(fx.checkColorPhase(edge, (p + 1) % 6));
		}
		assertTrue(fx.checkColorPhase(0, 0));
	}
}
