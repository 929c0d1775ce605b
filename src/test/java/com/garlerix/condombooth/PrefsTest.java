/*
 * Opens Prefs from Home's settings button, checks the defaults of its four preferences and then
 * changes the saved-images folder. It then checks that EditCover's save writes into the new folder
 * and that Home's gallery button opens that folder. The new value is written to the default shared
 * preferences before EditCover saves and before the gallery button is pressed, so these steps must
 * run in this order.
 */
package com.garlerix.condombooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.garlerix.GalleryLib.GalleryLibActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: Home's settings button opens Prefs; a changed saved-images folder is used by Save and by Home's gallery. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest
{
	@Test
	public void savedFolderSetInPrefsIsUsedBySaveAndGallery() throws Exception
	{
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.mSettingButt).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Prefs.class.getName(), next.getComponent().getClassName());
		Prefs prefs = Robolectric.buildActivity(Prefs.class, next).setup().get();
		assertTrue(((CheckBoxPreference) prefs.findPreference("menuIsSaveCamShot")).isChecked());
		assertEquals("CondomBooth/DCIM", ((EditTextPreference) prefs.findPreference("menuSaveCameraShotPath")).getText());
		assertTrue(prefs.findPreference("menuCamShotOnGallery") instanceof CheckBoxPreference);
		EditTextPreference folder = (EditTextPreference) prefs.findPreference("menuSaveFilePath");
		assertEquals("CondomBooth/Images", folder.getText());
		// setText on an EditTextPreference stores the value at once, as the next assertion
		// confirms, so no dialog or confirm step is needed.
		folder.setText("Covers/Mine");
		assertEquals("Covers/Mine", PreferenceManager.getDefaultSharedPreferences(prefs).getString("menuSaveFilePath", null));

		// The saved file keeps the photo's name, IMG_1.jpg, inside the new folder.
		File out = new File(Environment.getExternalStorageDirectory(), "Covers/Mine/IMG_1.jpg");
		EditCover ec = TestPhotos.editCover(TestPhotos.jpeg("CondomBooth/DCIM/IMG_1.jpg", 400, 300, 0xFF336699), R.drawable.durex1).get();
		ec.findViewById(R.id.edit_okButt).performClick();
		assertTrue(out.isFile());
		// After writing the file, EditCover starts an activity whose data path is the saved file.
		assertEquals(out.getPath(), shadowOf(ec).getNextStartedActivity().getData().getPath());

		home.findViewById(R.id.mGalButt).performClick();
		Intent gallery = shadowOf(home).getNextStartedActivity();
		assertEquals(GalleryLibActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery is opened on the folder that holds the saved file, not on the file itself.
		assertEquals(out.getParent(), gallery.getData().getPath());
	}
}
