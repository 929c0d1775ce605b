/*
 * Applies hue, saturation and value shifts to pixels stored as packed ARGB ints, either to every
 * pixel or only to those whose hue falls in one of six 60-degree bands. Both adjustedHue overloads
 * walk a row-major buffer (index y * width + x) and call pixelChange per pixel, reusing one
 * scratch float[3] for the HSV conversion; pixelChange asks checkColorPhase whether a band
 * matches. adjustedHue2 is a separate route that works on channels shifted into signed-byte range
 * by getR, getG and getB. rgb2hsv, checkDeltaColor and the channel getters stand on their own.
 */
package com.garlerix.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageEffect 
{
	/**
	 * src and dest must each hold at least _imgW * _imgH entries; the scratch hsv array is
	 * overwritten for every pixel, so no state carries between pixels.
	 */
	public void adjustedHue(int[] src, int[] dest, int _imgW, int _imgH, int H, int S, int V, int mode)
    {
        float [] hsv = new float[3];
        
        for(int x=0; x<_imgW; x++)
        {
            for(int y=0; y<_imgH; y++)
            {	            	
            	// Columns are walked outer and rows inner; since each pixel depends only on
            	// itself, the order does not change the result.
            	dest[y*_imgW + x] = pixelChange(src[y*_imgW + x], H, S, V, mode, hsv);
            }
        }
    }

	/**
	 * 
	 * @param src
	 * @param dest
	 * @param _imgW
	 * @param _imgH
	 * @param H - hue shift in degrees
	 * @param S - saturation change in percent
	 * @param V - value change in percent
	 * @param mode - color phase to adjust, 0 for all colors
	 */
	public void adjustedHue(int[] src, Bitmap dest, int _imgW, int _imgH, int H, int S, int V, int mode)
    {
        float [] hsv = new float[3];
        
        for(int x=0; x<_imgW; x++)
        {
            for(int y=0; y<_imgH; y++)
            {	            	
            	int newPixel = pixelChange(src[y*_imgW + x], H, S, V, mode, hsv);
            	// A null bitmap is detected only after the first pixel is computed, and the method
            	// then returns with nothing written.
            	if ( dest != null )
            		dest.setPixel(x, y, newPixel);
            	else return;
            }
        }
    }
	
	private int pixelChange(int startpixel, int H, int S, int V, int mode, float[] hsv)
	{
		// colorToHSV fills hue as 0..360 and saturation and value as 0..1 fractions, which is why
		// S and V percentages are divided by 100, e.g. S = 20 adds 0.2.
		Color.colorToHSV(startpixel, hsv);

		// Mode 0 and any unlisted mode adjust every pixel; modes 1 to 6 test bands 0 to 5. The hue
		// is truncated to int first, so 30.7 becomes 30 and counts as band 0.
		switch (mode)
		{
		case 0: 
		default:
			hsv[0] += H;
			// Java % keeps the sign, so a negative H can leave hue below 0, such as -30; it is
			// wrapped back into 0..360 before the conversion below.
			hsv[0] %= 360;
			hsv[1] += (S / 100f); 
			hsv[2] += (V / 100f); 
			break;
		case 1: 
			if ( checkColorPhase((int)hsv[0], 0) )
			{
				hsv[0] += H;
				hsv[0] %= 360;
				hsv[1] += (S / 100f); 
				hsv[2] += (V / 100f); 
			}
			break;
		case 2: 
			// A hue of 45 lies in this band (over 30, up to 90) and is shifted; a hue of 10 only
			// makes the round trip through HSV.
			if ( checkColorPhase((int)hsv[0], 1) )
			{
				hsv[0] += H;
				hsv[0] %= 360;
				hsv[1] += (S / 100f); 
				hsv[2] += (V / 100f); 
			}
			break;
		case 3: 
			if ( checkColorPhase((int)hsv[0], 2) )
			{
				hsv[0] += H;
				hsv[0] %= 360;
				hsv[1] += (S / 100f); 
				hsv[2] += (V / 100f); 
			}
			
			break;
		case 4:
			if ( checkColorPhase((int)hsv[0], 3) )
			{
				hsv[0] += H;
				hsv[0] %= 360;
				hsv[1] += (S / 100f); 
				hsv[2] += (V / 100f); 
			}
			break;
		case 5:
			if ( checkColorPhase((int)hsv[0], 4) )
			{
				hsv[0] += H;
				hsv[0] %= 360;
				hsv[1] += (S / 100f); 
				hsv[2] += (V / 100f); 
			}
			break;
		case 6:
			if ( checkColorPhase((int)hsv[0], 5) )
			{
				hsv[0] += H;
				hsv[0] %= 360;
				hsv[1] += (S / 100f); 
				hsv[2] += (V / 100f); 
			}
			break;
		}
		if (hsv[0] < 0) hsv[0] += 360;
		// The source alpha is kept; HSVToColor pins saturation and value outside 0..1, so V = 150
		// simply gives full brightness.
		return Color.HSVToColor(Color.alpha(startpixel), hsv); 
	}
	
	/**
	 * Writes the colour's HSV into the caller's hsvRef, which stays filled on return; mode here is
	 * the band index 0..5 directly, not pixelChange's 1..6.
	 */
	public boolean CheckColorPhase(int color, float[] hsvRef, int mode)
	{
		
        Color.colorToHSV(color, hsvRef);
        return checkColorPhase((int)hsvRef[0], mode);
	}
	
	// Whether the hue angle lies in the 60 degree band of the given color phase
	// (0 is centred on 0 degrees, each following phase 60 degrees further).
	public boolean checkColorPhase(int hueAgl, int color)
	{
		boolean effectedColor = false;

		switch (color)
		{
		case 0: 
			// Band 0 wraps past 360, so hues 350 and 10 both match; each band's lower edge is
			// exclusive and its upper edge inclusive, so 30 is band 0 and 90 is band 1.
			if ( hueAgl <= 30 || hueAgl > 330 )
			{
				effectedColor = true;
			}
			break;
		case 1: 
			if ( hueAgl > 30 && hueAgl <= 90 )
			{
				effectedColor = true;
			}
			break;
		case 2: 
			if ( hueAgl > 90 && hueAgl <= 150 )
			{
				effectedColor = true;
			}
			break;
		case 3:
			if ( hueAgl > 150 && hueAgl <= 210 )
			{
				effectedColor = true;
			}
			break;
		case 4:
			if ( hueAgl > 210 && hueAgl <= 270 )
			{
				effectedColor = true;
			}
			break;
		case 5:
			if ( hueAgl > 270 && hueAgl <= 330 )
			{
				effectedColor = true;
			}
			break;
		// Any band index outside 0..5, negative ones included, matches nothing.
		default: effectedColor = false; break;
		}

		return effectedColor;
	}
	
	/**
	 * Masking after the shift removes sign extension, e.g. 0xFF000000 >> 24 is -1 but masks to
	 * 255.
	 */
	int alpha(int c) { return (c >> 24) & 0xff;  }

	int red(int c) { return (c >> 16) & 0xff;  }

	int green(int c) { return (c >> 8) & 0xff;  }

	int blue(int c) { return c          & 0xff;  }
	
    /**
     * Returns S and V on a 0..100 scale. H may be negative when g < b in the red case, for
     * example -60.
     */
    public void rgb2hsv(int r, int g, int b, float[] hsv)
    {
        float H = 0, S = 0, V = 0;
        int max, min;

        // min and max are first taken from r and g, then widened by b.
        if (r > g)
        {
            min = g; max = r;
        }else
        {
            min = r; max = g;
        }

        if (b > max)
        {
            max = b;
        }

        if (b < min)
        {
            min = b;
        }

        int delmax = max - min;

        // Equal channels are grey: hue and saturation are 0, and only V carries information.
        if (delmax == 0)
        {
            H = 0;
            S = 0;
        }else
        {
            // S is the channel spread over 255, e.g. (200, 100, 100) gives 100/255, stored as
            // about 39.2, with H 0 and V about 78.4.
            S = delmax / 255.0f;

            // Red is tested first, so when red and green tie for max the red formula is used, e.g.
            // (200, 200, 100) gives (200 - 100) / 100 * 60 = 60.
            if (r == max)
            {
                H = (float)(g - b) / delmax * 60.0f;
            }
            else if (g == max)
            {
                H = 60 * (2 + (float)(b - r) / delmax);
            }else if (b == max)
            {
                H = 60 * (4 + (float)(r - g) / delmax);
            }
        }

        V = max / 255.0f;

        hsv[0] = H;
        hsv[1] = S * 100;
        hsv[2] = V * 100;
    }
    
    public void adjustedHue2(int[] src, int[] dest, int imgW, int imgH, int H, int S, int V, int mode)
    {
        for ( int i = 0; i < imgW * imgH; i++)
        {
        	int nMax, nMid, nMin;
        	// Each 0..255 channel comes back as c - 128 in a byte, so the comparisons below work
        	// on -128..127, and nMax > -128 means some channel is above 0.
        	byte nR = getR(src[i]);
        	byte	nG = getG(src[i]);
        	byte	nB = getB(src[i]);
        	// On ties the order of tests decides; e.g. r = b > g falls to the last branch, making
        	// blue nMax and red nMid, which have equal values.
        	if ((nR >= nG) && (nR > nB))
        	{
        		nMax = nR;
        		if (nG > nB)
        		{
        			nMid = nG;
        			nMin = nB;
        		}
        		else
        		{
        			nMid = nB;
        			nMin = nG;
        		}
        	}
        	else if ((nG > nR) && (nG > nB))
        	{
        		nMax = nG;
        		if (nR > nB)
        		{
        			nMid = nR;
        			nMin = nB;
        		}
        		else
        		{
        			nMid = nB;
        			nMin = nR;
        		}
        	}
        	else
        	{
        		nMax = nB;
        		if (nR > nG)
        		{
        			nMid = nR;
        			nMin = nG;
        		}
        		else
        		{
        			nMid = nG;
        			nMin = nR;
        		}
        	}

        	// 색상 및 채도 변화
        	if (nMax > -128)
        	{
        		// Equal channels are repacked as that same grey with full alpha, ignoring H and S.
        		if (nMax == nMin) //회색 혹은 검정색인 경우에는 Tint가 안먹음(?)
        		{
        			dest[i] = toRgb((byte) nMax, (byte) nMax, (byte) nMax);
        		}
        		else
        		{
        			// 색상 회전
        			int nHue = (nMid - nMin) * 40 / (nMax - nMin);
        			// Before the shift nHue is (mid - min) * 40 / (max - min) with integer
        			// division, so 0..40. For (200, 150, 100), shifted to 72, 22 and -28, this
        			// gives 50 * 40 / 100 = 20. After adding H, nHue is capped at 239 from above
        			// only.
        			nHue += H;
        			nHue = Math.min(239, nHue);
        			// 채도 회전
        			int nSat= (nMax - nMin) * 256 / (nMax + 128);
        			// nMax + 128 is the brightest channel back on 0..255, so for the same pixel
        			// nSat is 100 * 256 / 200 = 128. After adding S it is capped at 255 and
        			// divided by 255 below, giving about 0.50.
        			nSat += S;
        			nSat = Math.min(255, nSat);
        			
        		    float [] hsv = new float[3];
                    hsv[0] = nHue; hsv[1] = nSat / 255f;
        			// The value is the brightest channel, back on 0..255, as a fraction.
        			hsv[2] = (nMax + 128) / 255f;
        			// This HSVToColor overload yields a fully opaque colour, so the source alpha
        			// is dropped.
        			dest[i] = Color.HSVToColor(hsv);
        		}
        	}
        	else dest[i] = Color.BLACK;
        }
    }
    
	/**
	 * Alpha is forced to 0xff; each byte is moved back to 0..255 by toUnsignedInt before packing.
	 */
	public static int toRgb(byte R, byte G, byte B) {
	    return 0xff000000 |
	           toUnsignedInt(R) << 16 |
	           toUnsignedInt(G) << 8 |
	           toUnsignedInt(B) << 0;
	  }
	static int toUnsignedInt(byte b) {
	    // Inverse of toSignedByte: -128 becomes 0 and 127 becomes 255, returned as an int so
	    // nothing wraps.
	    return b + 128;
	  }

	static byte getB(int ARGB) {
	    return toSignedByte((byte) (ARGB & 0xff));
	  }

	static byte getG(int ARGB) {
	    return toSignedByte((byte) ((ARGB >> 8) & 0xff));
	  }

	public static byte getR(int ARGB) {
	    return toSignedByte((byte) ((ARGB >> 16) & 0xff));
	  }

	/**
	 * Relies on byte wrap-around: 255 arrives as -1, and -1 - 128 = -129 wraps to 127; 0 gives
	 * -128; 128 arrives as -128 and gives 0.
	 */
	public static byte toSignedByte(byte b) {
	    return (byte) (b - 128);
	  }
	
	/**
	 * Colors match when each RGB difference, and alpha unless ignoreAlpha, is at most threshold.
	 * Equal to threshold still passes.
	 */
	public boolean checkDeltaColor(int srcColor, int destColor, boolean ignoreAlpha, int threshold)
	{
		boolean checked = true;
		
		// Channels are masked to 0..255 before subtracting. For example, 0xFF102030 against
		// 0xFF152A30 gives differences of 5, 10 and 0, which match with threshold 10.
		int dr = abs(((srcColor >> 16) & 0xff) - ((destColor >> 16) & 0xff));
		int dg = abs(((srcColor >> 8) & 0xff) - ((destColor >> 8) & 0xff));
		int db = abs((srcColor & 0xff) - (destColor & 0xff));
		
		if ((dr <= threshold && dg <= threshold && db <= threshold)) 
		{
			if (ignoreAlpha)
				return checked;
			
			// Alpha is compared only once red, green and blue have all passed.
			int da = abs(((srcColor >> 24) & 0xff) - ((destColor >> 24) & 0xff));
			if(da <= threshold) checked = true;
			else checked = false;
		}
		else checked = false;
		
		return checked;
	}

	public static int abs(int src)
	{
		// The inputs here are channel differences in -255..255, for which the result is 0..255.
		return ( src < 0 ) ? src * -1 : src;
	}
	
}
