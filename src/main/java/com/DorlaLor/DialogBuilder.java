package com.DorlaLor;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Button constants reuse AlertDialog's positive, negative and neutral slots, so each action keeps
 * the slot its AlertDialog value names.
 */
public class DialogBuilder {
	/**Button constant for "buy" action*/
	public static final int BUTTON_BUY 		= AlertDialog.BUTTON_POSITIVE;
	/**Button constant for "quit" action*/
	public static final int BUTTON_QUIT 		= AlertDialog.BUTTON_NEGATIVE;
	/**Button constant for "contact us" action*/
	public static final int BUTTON_CONTACT_US 	= AlertDialog.BUTTON_NEUTRAL;
	
	private Activity act;
	private AlertDialog.Builder b;
	private boolean canBuyAdFreeVersion = false;
	private boolean customTextSet = false;
	
	
	
	public DialogBuilder(Activity act){
	}
	
}
