/*
 * Shows a settings screen built from the options XML resource. Static getters read four values
 * from the application's default shared preferences. Each getter returns its own default when
 * nothing is stored under its key. The getters need only a Context, so other screens can read
 * settings without this activity being open.
 */
package com.garlerix.condombooth;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity {
	
	/**
	 * Each key below is paired with the default its getter returns when the key is absent.
	 */
	private static final String OPT_SAV_CAM_SHOT = "menuIsSaveCamShot";
	private static final boolean OPT_SAV_CAM_SHOT_DF = true;

	private static final String OPT_CAM_SHOT_PATH = "menuSaveCameraShotPath";
	/**
	 * Both path defaults are relative strings, not absolute file system paths.
	 */
	private static final String OPT_CAM_SHOT_PATH_DF = "CondomBooth/DCIM";

	private static final String OPT_FILE_PATH = "menuSaveFilePath";
	private static final String OPT_FILE_PATH_DF = "CondomBooth/Images";

	private static final String OPT_SAV_SHOT_IN_SYSGAL = "menuCamShotOnGallery";
	private static final boolean OPT_SAV_SHOT_IN_SYSGAL_DF = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.options);
	}
	
	/**
	 * Returns the image save path, or "CondomBooth/Images" when no value is stored.
	 */
	public static String getSavedPath(Context context) {
		
		return PreferenceManager
		.getDefaultSharedPreferences(context).getString(OPT_FILE_PATH, OPT_FILE_PATH_DF);
	}

	public static String getCamShotPath(Context context) {
		
		return PreferenceManager
		.getDefaultSharedPreferences(context).getString(OPT_CAM_SHOT_PATH, OPT_CAM_SHOT_PATH_DF);
	}

	/**
	 * Defaults to true, so camera shots are saved unless the user turns it off.
	 */
	public static boolean getIsSaveCamShot(Context context) {
		
		return PreferenceManager
		.getDefaultSharedPreferences(context).getBoolean(OPT_SAV_CAM_SHOT, OPT_SAV_CAM_SHOT_DF);
	}

	/**
	 * Defaults to false when the option has never been stored.
	 */
	public static boolean getIsSaveInSysGal(Context context) {
		
		return PreferenceManager
		.getDefaultSharedPreferences(context).getBoolean(OPT_SAV_SHOT_IN_SYSGAL, OPT_SAV_SHOT_IN_SYSGAL_DF);
	}
}
