/*
 * Builds 4x5 Android ColorMatrix arrays for a fixed set of photo effects and folds a chosen one
 * into a caller's matrix. A caller picks an effect by an FXMODE id and calls concatColorMatrix,
 * optionally with a strength. Without a strength, getColorMatrix(int) supplies a per-effect
 * default and forwards to getColorMatrix(int, float), which dispatches to one builder per effect.
 * Each row of a matrix gives one output channel (R, G, B, A) as weights of the input R, G, B, A
 * plus a constant offset on the 0..255 scale.
 */
package com.garlerix.ImageProcessing;

import android.graphics.ColorMatrix;

public class ColorEffect 
{
	/**
	 * Effect ids accepted by concatColorMatrix; any other int falls through to an identity matrix,
	 * so the caller's matrix is left unchanged.
	 */
	public static final class FXMODE
	{
		public static final int HUE = 0;
		public static final int SATUATE  = 1;
		public static final int MONO = 2;
		public static final int BnW  = 3;
		public static final int CONTRAST = 4;
		public static final int BRIGHTNESS = 5;
		public static final int SEPIA = 6;
		public static final int NEGATIVE = 7;
		public static final int POLAROID = 8;
	}
	
	/**
	 * Scales R, G and B by 2 and adds the given offsets to every channel, alpha included.
	 */
	private void setTranslate(ColorMatrix cm, float dr, float dg, float db, float da 
	)
	{
		cm.set(new float[] { 
		 2, 0, 0, 0, dr, 
		 0, 2, 0, 0, dg,  
		 0, 0, 2, 0, db,
		 0, 0, 0, 1, da, 
		});
	}
	
	private void setContrast(ColorMatrix cm, float contrast)
	{
		  // Contrast 0 gives scale 1 and offset 0, the identity; the offset keeps mid-grey fixed,
		  // e.g. contrast 1 gives scale 2 and offset -127.5, so 127.5 maps to 127.5.
		  float scale = contrast + 1.f;
		  float translate = (-.5f * scale + .5f) * 255.f;
		  cm.set(new float[] {
		    scale, 0, 0, 0, translate,
		    0, scale, 0, 0, translate,
		    0, 0, scale, 0, translate,
		    0, 0, 0, 1, 0
		  });
	}
	
	/**
	 * Applies only the offset part of the contrast formula with no scaling, e.g. contrast 1
	 * subtracts 127.5 from each colour channel.
	 */
	private void setContrastTranslateOnly(ColorMatrix cm, float contrast)
	{
		  float scale = contrast + 1.f;
		  float translate = (-.5f * scale + .5f) * 255.f;
		  cm.set(new float[] {
		    1, 0, 0, 0, translate,
		    0, 1, 0, 0, translate,
		    0, 0, 1, 0, translate,
		    0, 0, 0, 1, 0
		  });
	}
	
	/**
	 * Applies only the scale part of the contrast formula, so mid-grey is not held in place; alpha
	 * stays unscaled.
	 */
	private void setContrastScaleOnly(ColorMatrix cm, float contrast)
	{
		  float scale = contrast + 1.f;
		  cm.set(new float[] {
		    scale, 0, 0, 0, 0,
		    0, scale, 0, 0, 0,
		    0, 0, scale, 0, 0,
		    0, 0, 0, 1, 0
		  });
	}
	
	public void concatColorMatrix(int fxMode, ColorMatrix srcClrMtrx)
	{
		// setConcat(a, b) has the effect of applying b and then a, so the new effect runs before
		// whatever the matrix already held; the result overwrites the caller's matrix.
		srcClrMtrx.setConcat(srcClrMtrx, getColorMatrix(fxMode));
	}
	
	public void concatColorMatrix(int fxMode, ColorMatrix srcClrMtrx, float value)
	{
		srcClrMtrx.setConcat(srcClrMtrx, getColorMatrix(fxMode, value));
	}
	
	/**
	 * Supplies a default strength per effect; SEPIA, NEGATIVE and POLAROID keep 0, which their
	 * builders ignore, and MONO takes no strength at all.
	 */
	private ColorMatrix getColorMatrix(int fxMode)
	{
		float defaultColorValue = 0;
		
		switch (fxMode)
		{
		case FXMODE.HUE: defaultColorValue = 180; break;
		case FXMODE.SATUATE: defaultColorValue = 1.2f; break;
		case FXMODE.MONO: defaultColorValue = 0; break;
		case FXMODE.BnW: defaultColorValue = 1200; break;
		case FXMODE.CONTRAST: defaultColorValue = 1.5f; break;
		case FXMODE.BRIGHTNESS: defaultColorValue = 125; break;
		}
		
		return getColorMatrix(fxMode, defaultColorValue);
	}
	
	private ColorMatrix getColorMatrix(int fxMode, float value)
	{
		switch (fxMode)
		{
		case FXMODE.HUE:
			return getHueMatrix(value);
		case FXMODE.SATUATE:
			return getSaturationMatrix(value);
		case FXMODE.MONO:
			return getGrayscaleMatrix();
		case FXMODE.BnW:
			return getBWmatrix(value);
		case FXMODE.CONTRAST:
			return getContrastMatrix(value);
		case FXMODE.BRIGHTNESS:
			return getBrightnessMatrix(value);
		case FXMODE.SEPIA:
			return getSepiaMatrix();
		case FXMODE.NEGATIVE:
			return getNegativeMatrix();
		case FXMODE.POLAROID:
			return getPolaroidMatrix();
		default:
			return new ColorMatrix();
		}
	}
	
	/**
	 * Each colour output is 3.5R + 6.5G + B - value, the same for all three channels, so the
	 * weights sum to 11 and value sets the cut. With the default 1200, a grey of 100 gives 1100 -
	 * 1200 = -100, clamped to black once applied, while a grey of 120 gives 120. The break point
	 * for grey is about 109.
	 */
	private ColorMatrix getBWmatrix(float value)
	{
		float[] bwMat = new float[] {
			  3.5f, 6.5f, 1.0f, 0.0f, -value,
			  3.5f, 6.5f, 1.0f, 0.0f, -value,
			  3.5f, 6.5f, 1.0f, 0.0f, -value,
			  0.0f, 0.0f, 0.0f, 1.0f, 0.0f
			};
		return new ColorMatrix(bwMat);
	}
	
	/**
	 * Adds value to R, G and B alike; the default 125 lifts a channel of 100 to 225, and alpha is
	 * untouched.
	 */
	private ColorMatrix getBrightnessMatrix(float value)
	{
		float[] brightFX = new float[] {
				1, 0, 0, 0, value,
				0, 1, 0, 0, value,
				0, 0, 1, 0, value,
				0, 0, 0, 1, 0 }; 
		
		return new ColorMatrix(brightFX);
	}
	
	private ColorMatrix getContrastMatrix(float value)
	{
		// value is used directly as the scale, whereas the private contrast helpers add 1.
		// translate keeps mid-grey fixed: the default 1.5 gives -63.75, so 127.5 * 1.5 - 63.75 =
		// 127.5.
		float scale = value;
		float translate = (.5f + (-.5f * scale)) * 255.f;
		float[] contrastFX = new float[] {
			scale, 0, 0, 0, translate,
			0, scale, 0, 0, translate,
			0, 0, scale, 0, translate,
			0, 0, 0, 1, 0
			};
		
		return new ColorMatrix(contrastFX);
	}
	
	private ColorMatrix getGrayscaleMatrix()
	{
		// Monochrome filter
		// Tweak these values for different monochrome effects:
		float red = 0.2225f;
		float green = 0.7169f;
		float blue = 0.0606f;
		// These weights sum to 1, so white (255, 255, 255) stays 255 in every channel.
		float[] monoFX = new float[] {
		    red, green, blue, 0, 0,
		    red, green, blue, 0, 0,
		    red, green, blue, 0, 0,
		    0, 0, 0, 1, 0
		};
		
		return new ColorMatrix(monoFX);
	}
	
	private ColorMatrix getHueMatrix(float value)
	{
		double degreesToRadians = Math.PI / 180.;
		// value is in degrees. At 0 the cosine is 1 and the sine 0, giving the identity. In every
		// row the cosine and sine coefficients each sum to 0 and the constants to 1, so greys stay
		// unchanged at any angle.
		float h = (float)(value * degreesToRadians);
		float hueFX[] = new float[] {
			.213f + (float)Math.cos(h) * .787f + (float)Math.sin(h) * -.213f,
				.715f + (float)Math.cos(h) * -.715f + (float)Math.sin(h) * -.715f, 
				.072f + (float)Math.cos(h) * -.072f + (float)Math.sin(h) * .928f,
				0, 0,
			.213f + (float)Math.cos(h) * -.213f + (float)Math.sin(h) * .143f, 
				.715f + (float)Math.cos(h) * .285f + (float)Math.sin(h) * .140f,
				.072f + (float)Math.cos(h) * -.072f + (float)Math.sin(h) * -.283f,
				0, 0,
			.213f + (float)Math.cos(h) * -.213f + (float)Math.sin(h) * -.787f,
				.715f + (float)Math.cos(h) * -.715f + (float)Math.sin(h) * .715f,
				.072f + (float)Math.cos(h) * .928f + (float)Math.sin(h) * .072f,
				0, 0,
			0, 0, 0, 1, 0
			};
		
		return new ColorMatrix(hueFX);
	}
	
	private ColorMatrix getNegativeMatrix()
	{
		float max_value = 255.f;
		float acutance_coeff = 1.f;
		// With the coefficient 1, each channel becomes 255 - c, e.g. 55 turns into 200; alpha is
		// kept.
		float invert_offset = acutance_coeff * max_value;
		
		float[] negativeFX = new float[] {
		       -acutance_coeff, 0, 0, 0, invert_offset,
		       0, -acutance_coeff, 0, 0, invert_offset,
		       0, 0, -acutance_coeff, 0, invert_offset,
		       0, 0, 0, 1, 0
		    };
		
		return new ColorMatrix(negativeFX);
	}
	
	private ColorMatrix getPolaroidMatrix()
	{
		// Fixed weights with no strength parameter; each row boosts its own channel and subtracts
		// a little of the other two.
		float[] polaroidFX = new float[] {
			     1.438f, -0.062f, -0.062f, 0, 0,
			     -0.122f, 1.378f, -0.122f, 0, 0,
			     -0.016f, -0.016f, 1.483f, 0, 0,
			     0, 0, 0, 1, 0
			};
		
		return new ColorMatrix(polaroidFX);
	}
	
	private ColorMatrix getSaturationMatrix(float value)
	{
		// This amounts to grey + value * (c - grey), where grey is the weighted sum. Value 1 gives
		// the identity and value 0 makes every row that grey. The default 1.2 pushes each channel
		// 20% further from grey, so values above 1 raise saturation and values below 1 lower it.
		float[] saturation =  {
				0.2125f * (1 - value) + value, 0.7154f * (1 - value), 0.0721f * (1 - value), 0, 0,
				0.2125f * (1 - value), 0.7154f * (1 - value) + value, 0.0721f * (1 - value), 0, 0,
				0.2125f * (1 - value), 0.7154f * (1 - value), 0.0721f * (1 - value) + value, 0, 0,
				0, 0, 0, 1, 0  
				
		     };
		return new ColorMatrix(saturation);
	}
	
	private ColorMatrix getSepiaMatrix()
	{
		// SEPIA
		float [] sepia = 
		{
		   0.393f, 0.769f, 0.189f, 0, 0, 
		   0.349f, 0.686f, 0.168f, 0, 0,
		   0.272f, 0.534f, 0.131f, 0, 0,
		   0, 0, 0, 1, 0 
		};
		// Fixed weights with no strength parameter; the rows sum to 1.351, 1.203 and 0.937, so
		// white maps to about 344, 307 and 239, and clamping leaves 255, 255 and 239.
		return new ColorMatrix(sepia);
	}

}
