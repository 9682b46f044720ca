/*
 * Drives the ThemeManager screen through its list and dialogs and checks the water-high colour
 * that MyParams reads afterwards. The test applies Default, is refused the pro Arctic theme, saves
 * the current prefs as "Blue Lagoon", applies that theme after a relaunch, and deletes it by long
 * press. The screen is relaunched after saving and deleting so that its list is rebuilt.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.allarix.papersea.R;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void appliesBundledRefusesProSavesAppliesAndDeletesSaved() {
		// A non-default water colour is set first, so applying Default visibly changes it.
		prefs.edit().putString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.name(), "#ff112233").commit();
		ThemeManager a = launch();

		tap(a, "Default", false);
		assertEquals(0xff005e60, water());

		// In the free app a pro theme shows a dialog and leaves the colour at Default's
		// 0xff005e60.
		tap(a, "Arctic (full version)", false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0xff005e60, water());
		ShadowDialog.getLatestDialog().dismiss();

		// The colour is changed before saving, so the saved theme holds 0xff1565c0.
		prefs.edit().putString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.name(), "#ff1565c0").commit();
		a.findViewById(R.id.profiles_save_button).performClick();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(save).getView()).setText("Blue Lagoon");
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		a.finish();
		a = launch();
		assertTrue(rows(a).contains("Blue Lagoon"));
		// Default is applied first, so the later 0xff1565c0 can only come from Blue Lagoon.
		tap(a, "Default", false);
		tap(a, "Blue Lagoon", false);
		assertEquals(0xff1565c0, water());

		// A long press opens a confirmation dialog whose positive button deletes the theme.
		tap(a, "Blue Lagoon", true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.finish();
		assertFalse(rows(launch()).contains("Blue Lagoon"));
	}

	private ThemeManager launch() {
		return Robolectric.buildActivity(ThemeManager.class).setup().get();
	}

	/**
	 * A null key makes MyParams read all prefs, and the water-high colour is then taken as an int.
	 */
	private int water() {
		MyParams params = new MyParams();
		params.update(RuntimeEnvironment.getApplication(), prefs, null, false);
		return params.getColorScale(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2).intColor;
	}

	private static List<String> rows(ThemeManager a) {
		ListView list = a.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	/**
	 * Finds the row by its label and either long-presses it through the listener or clicks it,
	 * then idles so the result is applied.
	 */
	private static void tap(ThemeManager a, String row, boolean longPress) {
		ListView list = a.findViewById(R.id.list);
		int i = rows(a).indexOf(row);
		if (longPress) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		} else {
			list.performItemClick(null, i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
