/*
 * Blends two ARGB bitmaps pixel by pixel using one of the modes in BlendModes. BlendBitmaps reads
 * both bitmaps into int arrays, hands each pair of pixels to blendPixel, and writes the results
 * into the destination bitmap. blendPixel splits each color into channels and applies the
 * ChannelBlend_ function matching the mode to red, green and blue separately. It then repacks the
 * result with the top pixel's alpha. The channel functions hold no state and take values in
 * 0..255, with A from the top layer and B from the bottom one.
 */
package com.garlerix.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BlendEffect 
{
	/**
	 * Each constant selects one case of the switch in blendPixel; a constant added here without a
	 * case there leaves all three channels at 0.
	 */
	public enum BlendModes
	{
		NORMAL,LIGHTEN,DARKEN,MULTIPLY,AVERAGE,ADD,SUBTRACT,DIFFERENCE,NEGATION,SCREEN,EXCLUSION,OVERLAY,SOFTLIGHT,
		HARDLIGHT,COLORDODGE,COLORBURN,LINEARDODGE,LINEARBURN,LINEARLIGHT,VIVIDLIGHT,PINLIGHT,HARDMIX,REFLECT,GLOW,PHOENIX,ALPHA,
	}
	public static int ChannelBlend_Normal(int A,int B)
	{
		return A;
	}
	public static int ChannelBlend_Lighten(int A,int B)  {
		return ((B)>(A)?(B):(A));
	}
	public static int ChannelBlend_Darken(int A,int B)  {
		return ((B)>(A)?(A):(B));
	}
	/**
	 * Scales the product by 255, so 200 and 100 give 20000/255 = 78, and either side at 0 gives 0.
	 */
	public static int ChannelBlend_Multiply(int A,int B)   {
		return ((A)*(B))/255;
	}
	public static int ChannelBlend_Average(int A,int B)    {
		return ((A)+(B))/2;
	}
	public static int ChannelBlend_Add(int A,int B)        {
		return Math.min(255,((A)+(B)));
	}
	/**
	 * Sums the inputs and takes off 255, floored at 0: 200 and 100 give 45, while 100 and 100 give
	 * 0 because their sum is under 255.
	 */
	public static int ChannelBlend_Subtract(int A,int B)   {
		return ((A)+(B)<255)?0:((A)+(B)-255);
	}
	public static int ChannelBlend_Difference(int A,int B) {
		return Math.abs((A)-(B));
	}
	/**
	 * Reflects the sum about 255: 200 and 100 give 255 - |255 - 300| = 210, and the result peaks
	 * at 255 when the sum is exactly 255.
	 */
	public static int ChannelBlend_Negation(int A,int B)   {
		return 255-Math.abs(255-(A)-(B));
	}
	/**
	 * Inverts both inputs, multiplies, shifts right by 8, then inverts back: 200 and 100 give 255
	 * - (55*155 >> 8) = 255 - 33 = 222.
	 */
	public static int ChannelBlend_Screen(int A,int B)     {
		return 255-((((255-(A))*(255-(B)))>>8));
	}
	public static int ChannelBlend_Exclusion(int A,int B)  {
		return (A)+(B)-2*(A)*(B)/255;
	}
	/**
	 * The bottom value picks the branch: below 128 it multiplies, so A=200, B=100 gives 40000/255
	 * = 156; otherwise it screens the inverted values.
	 */
	public static int ChannelBlend_Overlay(int A,int B) {
		return (B)<128?(2*(A)*(B)/255):(255-2*(255-(A))*(255-(B))/255);
	}
	/**
	 * Maps A into 64..191 through (A>>1)+64, then uses the overlay shape in float and truncates;
	 * A=100, B=64 gives 2*114*64/255, about 57.
	 */
	public static int ChannelBlend_SoftLight(int A,int B) {
		return (int)((B)<128?2*(((A)>>1)+64)*((float)(B)/255):(255-2*(255-(((A)>>1)+64))*(float)(255-(B))/255));
	}
	/**
	 * Overlay with the arguments swapped, so the top value picks the branch.
	 */
	public static int ChannelBlend_HardLight(int A,int B) {
		return ChannelBlend_Overlay((B),(A));
	}
	/**
	 * Divides A shifted left by 8 by the inverted bottom value and caps the result at 255; B=255
	 * returns 255 directly, so the divisor never reaches 0. A=100, B=200 gives 25600/55 = 465,
	 * capped to 255.
	 */
	public static int ChannelBlend_ColorDodge(int A,int B) {		
		return ((B) == 255) ?(B):Math.min(255,(((A) << 8)/(255-(B))));
	}
	/**
	 * B=0 returns 0 before the division, so it never divides by zero; A=100, B=200 gives 255 -
	 * (155<<8)/200 = 255 - 198 = 57, floored at 0.
	 */
	public static int ChannelBlend_ColorBurn(int A,int B) {
		return ((B) == 0) ?(B):Math.max(0,(255-((255-(A)) << 8)/(B)));
	}
	public static int ChannelBlend_LinearDodge(int A,int B) {
		return ChannelBlend_Add((A),(B));
	}
	public static int ChannelBlend_LinearBurn(int A,int B) {
		return ChannelBlend_Subtract((A),(B));
	}
	/**
	 * Splits B at 128 and doubles its distance into the chosen half, so B=200 dodges with 144 and
	 * B=100 burns with 200.
	 */
	public static int ChannelBlend_LinearLight(int A,int B) {
		return (B)<128?ChannelBlend_LinearBurn((A),(2*(B))):ChannelBlend_LinearDodge((A),(2*((B)-128)));
	}
	/**
	 * Same split as LinearLight but onto ColorBurn and ColorDodge; B=0 reaches ColorBurn's zero
	 * guard, and the dodge half receives at most 254.
	 */
	public static int ChannelBlend_VividLight(int A,int B) {
		return (B)<128?ChannelBlend_ColorBurn((A),(2*(B))):ChannelBlend_ColorDodge((A),(2*((B)-128)));
	}
	/**
	 * Below 128 keeps the darker of A and 2B; otherwise it keeps the lighter of A and 2(B-128).
	 */
	public static int ChannelBlend_PinLight(int A,int B) 	{
		return (B)<128?ChannelBlend_Darken((A),(2*(B))):ChannelBlend_Lighten((A),(2*((B)-128)));
	}
	/**
	 * Thresholds the VividLight result at 128, so every channel ends as 0 or 255.
	 */
	public static int ChannelBlend_HardMix(int A,int B) 	{
		return  ChannelBlend_VividLight((A),(B)) < 128 ? 0:255;
	}
	/**
	 * Squares A over the inverted bottom value, capped at 255; B=255 returns 255, so no division
	 * by zero occurs.
	 */
	public static int ChannelBlend_Reflect(int A,int B) 	{
		return ((B) == 255) ?(B):Math.min(255,((A)*(A)/(255-(B))));
	}
	/**
	 * Reflect with the roles of top and bottom swapped.
	 */
	public static int ChannelBlend_Glow(int A,int B) {
		return ChannelBlend_Reflect((B),(A));
	}
	/**
	 * Equals 255 minus the absolute difference: 200 and 100 give 100 - 200 + 255 = 155, and equal
	 * inputs give 255.
	 */
	public static int ChannelBlend_Phoenix(int A,int B) 	{
		return Math.min((A),(B)) - Math.max((A),(B)) + 255;
	}
	/**
	 * Linear interpolation truncated to int; blendPixel passes alpha 128 as about 0.502, so A=200,
	 * B=100 gives 100.4 + 49.8, which truncates to 150.
	 */
	public static int ChannelBlend_Alpha(int A,int B,float O)  {
		// O is the top layer's opacity, 0..1.
		return (int)((O)*(A)+(1-(O))*(B));
	}
	/**
	 * Lists all 26 BlendModes constants in declaration order, so each index picks the same
	 * constant as BlendModes.values() does. The array is public, static and not final, so any
	 * caller can replace its entries.
	 */
	public static BlendModes premodes[] = 
		{
		BlendModes.NORMAL,BlendModes.LIGHTEN,BlendModes.DARKEN,BlendModes.MULTIPLY,BlendModes.AVERAGE,BlendModes.ADD,BlendModes.SUBTRACT,BlendModes.DIFFERENCE,
		BlendModes.NEGATION,BlendModes.SCREEN,BlendModes.EXCLUSION,BlendModes.OVERLAY,BlendModes.SOFTLIGHT,BlendModes.HARDLIGHT,
		BlendModes.COLORDODGE,BlendModes.COLORBURN,BlendModes.LINEARDODGE,BlendModes.LINEARBURN,BlendModes.LINEARLIGHT,BlendModes.VIVIDLIGHT,
		BlendModes.PINLIGHT,BlendModes.HARDMIX,BlendModes.REFLECT,BlendModes.GLOW,BlendModes.PHOENIX,BlendModes.ALPHA,
	    };
	
	/**
	 * Reads no instance fields. A null mode makes the switch throw NullPointerException, which
	 * BlendBitmaps catches and discards.
	 */
	int blendPixel(BlendModes mode, int colorA, int colorB) 
	{
	    // get color components of first layer Color
	    int topR = Color.red(colorA);
	    int topG = Color.green(colorA);
	    int topB = Color.blue(colorA);
	    // The top alpha serves both as the ALPHA mode's opacity and as the output alpha; the
	    // bottom pixel's alpha is never read.
	    int ALP = Color.alpha(colorA); 
	    // get color components of second layer Color
	    int bottomR = Color.red(colorB);
	    int bottomG = Color.green(colorB);
	    int bottomB = Color.blue(colorB);
	    
	    int blendedR=0,blendedG=0,blendedB=0;
	    
	    switch (mode) 
	    {
	    case NORMAL:
	    	blendedR = ChannelBlend_Normal(topR, bottomR);
	    	blendedG = ChannelBlend_Normal(topG, bottomG);
	    	blendedB = ChannelBlend_Normal(topB, bottomB);
    		break;
	    case LIGHTEN:
	    	blendedR = ChannelBlend_Lighten(topR, bottomR);
	    	blendedG = ChannelBlend_Lighten(topG, bottomG);
	    	blendedB = ChannelBlend_Lighten(topB, bottomB);
    		break;
	    case DARKEN:
    		blendedR = ChannelBlend_Darken(topR, bottomR);
	    	blendedG = ChannelBlend_Darken(topG, bottomG);
	    	blendedB = ChannelBlend_Darken(topB, bottomB);
    		break;
	    case MULTIPLY:
    		blendedR = ChannelBlend_Multiply(topR, bottomR);
	    	blendedG = ChannelBlend_Multiply(topG, bottomG);
	    	blendedB = ChannelBlend_Multiply(topB, bottomB);
    		break;
	    case AVERAGE:
    		blendedR = ChannelBlend_Average(topR, bottomR);
	    	blendedG = ChannelBlend_Average(topG, bottomG);
	    	blendedB = ChannelBlend_Average(topB, bottomB);
    		break;
	    case ADD:
    		blendedR = ChannelBlend_Add(topR, bottomR);
	    	blendedG = ChannelBlend_Add(topG, bottomG);
	    	blendedB = ChannelBlend_Add(topB, bottomB);
    		break;
	    case SUBTRACT:
    		blendedR = ChannelBlend_Subtract(topR, bottomR);
	    	blendedG = ChannelBlend_Subtract(topG, bottomG);
	    	blendedB = ChannelBlend_Subtract(topB, bottomB);
    		break;
	    case DIFFERENCE:
    		blendedR = ChannelBlend_Difference(topR, bottomR);
	    	blendedG = ChannelBlend_Difference(topG, bottomG);
	    	blendedB = ChannelBlend_Difference(topB, bottomB);
    		break;
	    case NEGATION:
    		blendedR = ChannelBlend_Negation(topR, bottomR);
	    	blendedG = ChannelBlend_Negation(topG, bottomG);
	    	blendedB = ChannelBlend_Negation(topB, bottomB);
    		break;
	    case SCREEN:
    		blendedR = ChannelBlend_Screen(topR, bottomR);
	    	blendedG = ChannelBlend_Screen(topG, bottomG);
	    	blendedB = ChannelBlend_Screen(topB, bottomB);
    		break;
	    case EXCLUSION:
    		blendedR = ChannelBlend_Exclusion(topR, bottomR);
	    	blendedG = ChannelBlend_Exclusion(topG, bottomG);
	    	blendedB = ChannelBlend_Exclusion(topB, bottomB);
    		break;
	    case OVERLAY:
    		blendedR = ChannelBlend_Overlay(topR, bottomR);
	    	blendedG = ChannelBlend_Overlay(topG, bottomG);
	    	blendedB = ChannelBlend_Overlay(topB, bottomB);
    		break;
	    case SOFTLIGHT:
    		blendedR = ChannelBlend_SoftLight(topR, bottomR);
	    	blendedG = ChannelBlend_SoftLight(topG, bottomG);
	    	blendedB = ChannelBlend_SoftLight(topB, bottomB);
    		break;
	    case  HARDLIGHT:
    		blendedR = ChannelBlend_HardLight(topR, bottomR);
	    	blendedG = ChannelBlend_HardLight(topG, bottomG);
	    	blendedB = ChannelBlend_HardLight(topB, bottomB);
    		break;
	    case COLORDODGE:
    		blendedR = ChannelBlend_ColorDodge(topR, bottomR);
	    	blendedG = ChannelBlend_ColorDodge(topG, bottomG);
	    	blendedB = ChannelBlend_ColorDodge(topB, bottomB);
    		break;
	    case COLORBURN:
    		blendedR = ChannelBlend_ColorBurn(topR, bottomR);
	    	blendedG = ChannelBlend_ColorBurn(topG, bottomG);
	    	blendedB = ChannelBlend_ColorBurn(topB, bottomB);
    		break;
	    case LINEARDODGE:
    		blendedR = ChannelBlend_LinearDodge(topR, bottomR);
	    	blendedG = ChannelBlend_LinearDodge(topG, bottomG);
	    	blendedB = ChannelBlend_LinearDodge(topB, bottomB);
    		break;
	    case LINEARBURN:
    		blendedR = ChannelBlend_LinearBurn(topR, bottomR);
	    	blendedG = ChannelBlend_LinearBurn(topG, bottomG);
	    	blendedB = ChannelBlend_LinearBurn(topB, bottomB);
    		break;
	    case LINEARLIGHT:
    		blendedR = ChannelBlend_LinearLight(topR, bottomR);
	    	blendedG = ChannelBlend_LinearLight(topG, bottomG);
	    	blendedB = ChannelBlend_LinearLight(topB, bottomB);
    		break;
	    case VIVIDLIGHT:
    		blendedR = ChannelBlend_VividLight(topR, bottomR);
	    	blendedG = ChannelBlend_VividLight(topG, bottomG);
	    	blendedB = ChannelBlend_VividLight(topB, bottomB);
    		break;
	    case PINLIGHT:
    		blendedR = ChannelBlend_PinLight(topR, bottomR);
	    	blendedG = ChannelBlend_PinLight(topG, bottomG);
	    	blendedB = ChannelBlend_PinLight(topB, bottomB);
    		break;
	    case HARDMIX:
    		blendedR = ChannelBlend_HardMix(topR, bottomR);
	    	blendedG = ChannelBlend_HardMix(topG, bottomG);
	    	blendedB = ChannelBlend_HardMix(topB, bottomB);
    		break;
	    case REFLECT:
    		blendedR = ChannelBlend_Reflect(topR, bottomR);
	    	blendedG = ChannelBlend_Reflect(topG, bottomG);
	    	blendedB = ChannelBlend_Reflect(topB, bottomB);
    		break;
	    case GLOW:
    		blendedR = ChannelBlend_Glow(topR, bottomR);
	    	blendedG = ChannelBlend_Glow(topG, bottomG);
	    	blendedB = ChannelBlend_Glow(topB, bottomB);
    		break;
	    case PHOENIX:
    		blendedR = ChannelBlend_Phoenix(topR, bottomR);
	    	blendedG = ChannelBlend_Phoenix(topG, bottomG);
	    	blendedB = ChannelBlend_Phoenix(topB, bottomB);
    		break;
	    // ALPHA is the only mode where the top alpha changes the channels: opacity 255 returns the
	    // top channel and 0 returns the bottom one.
	    case ALPHA:
    		blendedR = ChannelBlend_Alpha(topR, bottomR, ALP / 255f);
	    	blendedG = ChannelBlend_Alpha(topG, bottomG, ALP / 255f);
	    	blendedB = ChannelBlend_Alpha(topB, bottomB, ALP / 255f);
    		break;
    		
	    }
	    // combine the blended channels with the top layer's alpha
	    return Color.argb(ALP, blendedR,blendedG,blendedB);
	}

	
	/**
	 * Width and height come from topBM only. The other two bitmaps must be at least that large,
	 * and destBM must be mutable; otherwise getPixels or setPixels throws and the catch block
	 * drops the exception without telling the caller.
	 */
	public void BlendBitmaps(Bitmap topBM, Bitmap bottomBM,Bitmap destBM, BlendModes mode)
	{
		// A null bitmap makes the method return at once without touching destBM.
		if(topBM==null || bottomBM==null || destBM==null)return;
		try 
		{
			int w = topBM.getWidth(), h = topBM.getHeight();  
		    // Allocates three arrays of w*h ints on every call.
		    int[] pixels1 = new int[w * h], pixels2 = new int[w * h], pixelsRes = new int[w * h];    
		    topBM.getPixels(pixels1, 0, w, 0, 0, w, h);	    
		    bottomBM.getPixels(pixels2, 0, w, 0, 0, w, h);	
		    // Index i is the same pixel position in both arrays, because both were read from
		    // origin 0,0 with stride w.
		    for (int i = 0; i < w * h; i++)
		    {
		    	pixelsRes[i] = blendPixel(mode, pixels1[i], pixels2[i]);
		    	
		    }
		    // destBM is written only after every pixel is blended, so an exception earlier leaves
		    // it unchanged.
		    destBM.setPixels(pixelsRes, 0, w,  0, 0, w, h);
		}catch (Exception e) {
		}		
	}

}
