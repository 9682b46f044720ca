/*
 * Opens RandomizeActivity, whose list holds one CheckBox per PrefEnum in ordinal order. The tests
 * check that toggles are kept when the screen is opened again, that the random button writes
 * exactly the checked preferences, and that each item in the interval dialog becomes
 * MyParams.mRefreshInterval once read back through update.
 */
package com.allarix.wp.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.allarix.wp.settings.MyParams;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;
import com.allarix.wp.settings.RandomizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IRandomizeActivityTest {

	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private RandomizeActivity open() {
		RandomizeActivity a = Robolectric.buildActivity(RandomizeActivity.class).setup().get();
		// Lets work the activity posted during setup finish before the checks start.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private CheckBox box(RandomizeActivity a, PrefEnum pref) {
		ViewGroup list = a.findViewById(R.id.random_check_list);
		// Child index equals ordinal, so this depends on the list being built in enum order.
		return (CheckBox) list.getChildAt(pref.ordinal());
	}

	@Test
	public void togglesAreKeptAndTheButtonChangesOnlyCheckedPrefs() {
		RandomizeActivity a = open();
		assertEquals(PrefEnum.values().length, ((ViewGroup) a.findViewById(R.id.random_check_list)).getChildCount());
		// SAND_HEIGHT starts checked and HIGH2 unchecked; one click flips each of them, and the
		// next opening shows the flipped states.
		box(a, PrefEnum.SHARED_PREFS_SAND_HEIGHT).performClick();
		box(a, PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2).performClick();

		RandomizeActivity again = open();
		assertFalse(box(again, PrefEnum.SHARED_PREFS_SAND_HEIGHT).isChecked());
		assertTrue(box(again, PrefEnum.SHARED_PREFS_SAND_VARIATION).isChecked());
		assertTrue(box(again, PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2).isChecked());

		again.findViewById(R.id.alpha_random_button).performClick();
		// Only SAND_VARIATION and COLOR_WATER_HIGH2 may end up stored, so every other box had to
		// be unchecked.
		for (PrefEnum p : PrefEnum.values()) {
			boolean changed = p == PrefEnum.SHARED_PREFS_SAND_VARIATION || p == PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2;
			assertEquals(p.name(), changed, prefs.contains(p.name()));
		}
	}

	private int chooseInterval(RandomizeActivity a, int index) {
		a.findViewById(R.id.random_switch_interval_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		MyParams params = new MyParams();
		// Reads the value back the way the wallpaper would, through MyParams.update keyed on the
		// slideshow interval.
		params.update(a, prefs, IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, false);
		return params.mRefreshInterval;
	}

	@Test
	public void chosenIntervalGivesTheRefreshInterval() {
		RandomizeActivity a = open();
		// Item 3 gives 900,000 ms, item 5 gives 86,400,000 ms, and item 0 gives 0, which means no
		// slideshow.
		assertEquals(15 * 60 * 1000, chooseInterval(a, 3));
		assertEquals(24 * 60 * 60 * 1000, chooseInterval(a, 5));
		assertEquals(0, chooseInterval(a, 0));
	}

}
