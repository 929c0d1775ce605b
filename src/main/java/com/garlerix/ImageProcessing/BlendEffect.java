package com.garlerix.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BlendEffect 
{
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
	public static int ChannelBlend_Multiply(int A,int B)   {
		// Integer division truncates. For example, 128*128/255 gives 64.
		return ((A)*(B))/255;
	}
	public static int ChannelBlend_Average(int A,int B)    {
		return ((A)+(B))/2;
	}
	public static int ChannelBlend_Add(int A,int B)        {
		return Math.min(255,((A)+(B)));
	}
	public static int ChannelBlend_Subtract(int A,int B)   {
		// Sums below 255 clamp to 0. For example, 200+100 gives 45, while 100+100 gives 0.
		return ((A)+(B)<255)?0:((A)+(B)-255);
	}
	public static int ChannelBlend_Difference(int A,int B) {
		return Math.abs((A)-(B));
	}
	public static int ChannelBlend_Negation(int A,int B)   {
		// For example, 200+100 gives 255-45 = 210. Sums near 255 give results near 255.
		return 255-Math.abs(255-(A)-(B));
	}
	public static int ChannelBlend_Screen(int A,int B)     {
		// Divides by 256 through the shift rather than by 255. For example, A=B=128 gives 16129>>8
		// = 63, so the result is 192.
		return 255-((((255-(A))*(255-(B)))>>8));
	}
	public static int ChannelBlend_Exclusion(int A,int B)  {
		// Two white channels give 0, and black with anything returns the other channel unchanged.
		return (A)+(B)-2*(A)*(B)/255;
	}
	public static int ChannelBlend_Overlay(int A,int B) {
		// The branch is chosen by the bottom value B. For example, A=B=128 takes the upper branch
		// and gives 255 - 2*127*127/255 = 129.
		return (B)<128?(2*(A)*(B)/255):(255-2*(255-(A))*(255-(B))/255);
	}
	public static int ChannelBlend_SoftLight(int A,int B) {
		// (A>>1)+64 squeezes A into 64..191 before mixing, so the result stays away from pure
		// black or white.
		return (int)((B)<128?2*(((A)>>1)+64)*((float)(B)/255):(255-2*(255-(((A)>>1)+64))*(float)(255-(B))/255));
	}
	public static int ChannelBlend_HardLight(int A,int B) {
		// Swapping the arguments makes the top value choose the branch.
		return ChannelBlend_Overlay((B),(A));
	}
	public static int ChannelBlend_ColorDodge(int A,int B) {		
		// B == 255 is handled first because 255 - B would be zero in the divisor. For example,
		// A=100 and B=128 gives 25600/127 = 201.
		return ((B) == 255) ?(B):Math.min(255,(((A) << 8)/(255-(B))));
	}
	public static int ChannelBlend_ColorBurn(int A,int B) {
		// B == 0 is handled first to avoid dividing by zero, and the result is then 0. For
		// example, A=100 and B=128 gives 255 - 39680/128 = -55, which is clamped to 0.
		return ((B) == 0) ?(B):Math.max(0,(255-((255-(A)) << 8)/(B)));
	}
	public static int ChannelBlend_LinearDodge(int A,int B) {
		return ChannelBlend_Add((A),(B));
	}
	public static int ChannelBlend_LinearBurn(int A,int B) {
		return ChannelBlend_Subtract((A),(B));
	}
	public static int ChannelBlend_LinearLight(int A,int B) {
		// Each branch rescales B so the called helper gets 0..254. B=100 passes 200 to the burn,
		// and B=200 passes 144 to the dodge.
		return (B)<128?ChannelBlend_LinearBurn((A),(2*(B))):ChannelBlend_LinearDodge((A),(2*((B)-128)));
	}
	public static int ChannelBlend_VividLight(int A,int B) {
		return (B)<128?ChannelBlend_ColorBurn((A),(2*(B))):ChannelBlend_ColorDodge((A),(2*((B)-128)));
	}
	public static int ChannelBlend_PinLight(int A,int B) 	{
		return (B)<128?ChannelBlend_Darken((A),(2*(B))):ChannelBlend_Lighten((A),(2*((B)-128)));
	}
	public static int ChannelBlend_HardMix(int A,int B) 	{
		// Any VividLight result of 128 or more becomes 255, and everything else becomes 0.
		return  ChannelBlend_VividLight((A),(B)) < 128 ? 0:255;
	}
	public static int ChannelBlend_Reflect(int A,int B) 	{
		// B == 255 is guarded against a zero divisor. For example, A=200 and B=100 gives 40000/155
		// = 258, which is clamped to 255.
		return ((B) == 255) ?(B):Math.min(255,((A)*(A)/(255-(B))));
	}
	public static int ChannelBlend_Glow(int A,int B) {
		// Swaps the arguments of Reflect, so the zero-divisor guard now applies to A.
		return ChannelBlend_Reflect((B),(A));
	}
	public static int ChannelBlend_Phoenix(int A,int B) 	{
		// Equal inputs give 255. For example, 100 and 200 give 155.
		return Math.min((A),(B)) - Math.max((A),(B)) + 255;
	}
	public static int ChannelBlend_Alpha(int A,int B,float O)  {
		// O is the top layer's opacity, 0..1.
		return (int)((O)*(A)+(1-(O))*(B));
	}
	/**
	 * Lists the modes in the same order as the enum, so an index into this array matches
	 * BlendModes.ordinal().
	 */
	public static BlendModes premodes[] = 
		{
		BlendModes.NORMAL,BlendModes.LIGHTEN,BlendModes.DARKEN,BlendModes.MULTIPLY,BlendModes.AVERAGE,BlendModes.ADD,BlendModes.SUBTRACT,BlendModes.DIFFERENCE,
		BlendModes.NEGATION,BlendModes.SCREEN,BlendModes.EXCLUSION,BlendModes.OVERLAY,BlendModes.SOFTLIGHT,BlendModes.HARDLIGHT,
		BlendModes.COLORDODGE,BlendModes.COLORBURN,BlendModes.LINEARDODGE,BlendModes.LINEARBURN,BlendModes.LINEARLIGHT,BlendModes.VIVIDLIGHT,
		BlendModes.PINLIGHT,BlendModes.HARDMIX,BlendModes.REFLECT,BlendModes.GLOW,BlendModes.PHOENIX,BlendModes.ALPHA,
	    };
	
	/**
	 * Blends two ARGB colours channel by channel; A is the top layer and B the bottom layer. The
	 * result keeps the top colour's alpha, and the bottom colour's alpha is never read.
	 */
	int blendPixel(BlendModes mode, int colorA, int colorB) 
	{
	    // get color components of first layer Color
	    int AA1 = Color.red(colorA);
	    int AA2 = Color.green(colorA);
	    int AA3 = Color.blue(colorA);
	    // Each component from Color is in 0..255, which is the range every ChannelBlend_ helper is
	    // written for.
	    int ALP = Color.alpha(colorA); 
	    // get color components of second layer Color
	    int BB1 = Color.red(colorB);
	    int BB2 = Color.green(colorB);
	    int BB3 = Color.blue(colorB);
	    
	    int ImageTColorR=0,ImageTColorG=0,ImageTColorB=0,ImageTColor;
	    
	    switch (mode) 
	    {
	    case NORMAL:
	    	ImageTColorR = ChannelBlend_Normal(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Normal(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Normal(AA3, BB3);
    		break;
	    case LIGHTEN:
	    	ImageTColorR = ChannelBlend_Lighten(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Lighten(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Lighten(AA3, BB3);
    		break;
	    case DARKEN:
    		ImageTColorR = ChannelBlend_Darken(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Darken(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Darken(AA3, BB3);
    		break;
	    case MULTIPLY:
    		ImageTColorR = ChannelBlend_Multiply(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Multiply(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Multiply(AA3, BB3);
    		break;
	    case AVERAGE:
    		ImageTColorR = ChannelBlend_Average(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Average(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Average(AA3, BB3);
    		break;
	    case ADD:
    		ImageTColorR = ChannelBlend_Add(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Add(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Add(AA3, BB3);
    		break;
	    case SUBTRACT:
    		ImageTColorR = ChannelBlend_Subtract(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Subtract(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Subtract(AA3, BB3);
    		break;
	    case DIFFERENCE:
    		ImageTColorR = ChannelBlend_Difference(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Difference(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Difference(AA3, BB3);
    		break;
	    case NEGATION:
    		ImageTColorR = ChannelBlend_Negation(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Negation(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Negation(AA3, BB3);
    		break;
	    case SCREEN:
    		ImageTColorR = ChannelBlend_Screen(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Screen(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Screen(AA3, BB3);
    		break;
	    case EXCLUSION:
    		ImageTColorR = ChannelBlend_Exclusion(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Exclusion(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Exclusion(AA3, BB3);
    		break;
	    case OVERLAY:
    		ImageTColorR = ChannelBlend_Overlay(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Overlay(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Overlay(AA3, BB3);
    		break;
	    case SOFTLIGHT:
    		ImageTColorR = ChannelBlend_SoftLight(AA1, BB1);
	    	ImageTColorG = ChannelBlend_SoftLight(AA2, BB2);
	    	ImageTColorB = ChannelBlend_SoftLight(AA3, BB3);
    		break;
	    case  HARDLIGHT:
    		ImageTColorR = ChannelBlend_HardLight(AA1, BB1);
	    	ImageTColorG = ChannelBlend_HardLight(AA2, BB2);
	    	ImageTColorB = ChannelBlend_HardLight(AA3, BB3);
    		break;
	    case COLORDODGE:
    		ImageTColorR = ChannelBlend_ColorDodge(AA1, BB1);
	    	ImageTColorG = ChannelBlend_ColorDodge(AA2, BB2);
	    	ImageTColorB = ChannelBlend_ColorDodge(AA3, BB3);
    		break;
	    case COLORBURN:
    		ImageTColorR = ChannelBlend_ColorBurn(AA1, BB1);
	    	ImageTColorG = ChannelBlend_ColorBurn(AA2, BB2);
	    	ImageTColorB = ChannelBlend_ColorBurn(AA3, BB3);
    		break;
	    case LINEARDODGE:
    		ImageTColorR = ChannelBlend_LinearDodge(AA1, BB1);
	    	ImageTColorG = ChannelBlend_LinearDodge(AA2, BB2);
	    	ImageTColorB = ChannelBlend_LinearDodge(AA3, BB3);
    		break;
	    case LINEARBURN:
    		ImageTColorR = ChannelBlend_LinearBurn(AA1, BB1);
	    	ImageTColorG = ChannelBlend_LinearBurn(AA2, BB2);
	    	ImageTColorB = ChannelBlend_LinearBurn(AA3, BB3);
    		break;
	    case LINEARLIGHT:
    		ImageTColorR = ChannelBlend_LinearLight(AA1, BB1);
	    	ImageTColorG = ChannelBlend_LinearLight(AA2, BB2);
	    	ImageTColorB = ChannelBlend_LinearLight(AA3, BB3);
    		break;
	    case VIVIDLIGHT:
    		ImageTColorR = ChannelBlend_VividLight(AA1, BB1);
	    	ImageTColorG = ChannelBlend_VividLight(AA2, BB2);
	    	ImageTColorB = ChannelBlend_VividLight(AA3, BB3);
    		break;
	    case PINLIGHT:
    		ImageTColorR = ChannelBlend_PinLight(AA1, BB1);
	    	ImageTColorG = ChannelBlend_PinLight(AA2, BB2);
	    	ImageTColorB = ChannelBlend_PinLight(AA3, BB3);
    		break;
	    case HARDMIX:
    		ImageTColorR = ChannelBlend_HardMix(AA1, BB1);
	    	ImageTColorG = ChannelBlend_HardMix(AA2, BB2);
	    	ImageTColorB = ChannelBlend_HardMix(AA3, BB3);
    		break;
	    case REFLECT:
    		ImageTColorR = ChannelBlend_Reflect(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Reflect(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Reflect(AA3, BB3);
    		break;
	    case GLOW:
    		ImageTColorR = ChannelBlend_Glow(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Glow(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Glow(AA3, BB3);
    		break;
	    case PHOENIX:
    		ImageTColorR = ChannelBlend_Phoenix(AA1, BB1);
	    	ImageTColorG = ChannelBlend_Phoenix(AA2, BB2);
	    	ImageTColorB = ChannelBlend_Phoenix(AA3, BB3);
    		break;
	    case ALPHA:
    		ImageTColorR = ChannelBlend_Alpha(AA1, BB1, ALP / 255f);
	    	ImageTColorG = ChannelBlend_Alpha(AA2, BB2, ALP / 255f);
	    	ImageTColorB = ChannelBlend_Alpha(AA3, BB3, ALP / 255f);
    		break;
    		
	    }
	    // combine the blended channels with the top layer's alpha
	    ImageTColor = Color.argb(ALP, ImageTColorR,ImageTColorG,ImageTColorB);
	    return ImageTColor;
	}

	
	public void BlendBitmaps(Bitmap topBM, Bitmap bottomBM,Bitmap descBM, BlendModes mode)
	{
		// If any bitmap is null the call returns at once and the destination is left as it was.
		if(topBM==null || bottomBM==null || descBM==null)return;
		try 
		{
			// Only the top bitmap's size is read; the bottom and destination must be at least w by
			// h, or getPixels/setPixels throws.
			int w = topBM.getWidth(), h = topBM.getHeight();  
		    // Three full ARGB buffers of w*h ints are held at once. A 1000x1000 image needs 3
		    // million ints, about 12 MB.
		    int[] pixels1 = new int[w * h], pixels2 = new int[w * h], pixelsRes = new int[w * h];    
		    topBM.getPixels(pixels1, 0, w, 0, 0, w, h);	    
		    bottomBM.getPixels(pixels2, 0, w, 0, 0, w, h);	
		    for (int i = 0; i < w * h; i++)
		    {
		    	pixelsRes[i] = blendPixel(mode, pixels1[i], pixels2[i]);
		    	
		    }
		    // The destination is written only after every pixel is blended, so a failure earlier
		    // leaves it untouched. It must be a mutable bitmap, or setPixels throws.
		    descBM.setPixels(pixelsRes, 0, w,  0, 0, w, h);
		}catch (Exception e) {
		}		
	}

}
