/*
 * Launches the Shuffle activity and checks that it finishes at once, having written exactly the
 * prefs that are checked by default.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShuffleTest {

	/** Shuffle gives the checked prefs (by default the two sand sliders) new values and finishes. */
	@Test
	public void shuffleRandomizesTheCheckedPrefsAndFinishes() {
		Shuffle shuffle = Robolectric.buildActivity(Shuffle.class).setup().get();
		assertTrue(shuffle.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (PrefEnum p : PrefEnum.values()) {
			// The prefs start empty, so a key exists only if Shuffle wrote it. This must match
			// isCheckedByDefault for every pref.
			assertEquals(p.name(), p.isCheckedByDefault(), prefs.contains(p.name()));
		}
	}
}
