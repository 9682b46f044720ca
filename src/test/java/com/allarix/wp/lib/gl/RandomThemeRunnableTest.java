/*
 * Runs RandomThemer 400 times with every pref checked and asserts that each pref lands in its
 * range: int and string-int prefs between min and max, colours from the material palette, and
 * booleans written as both values. It then checks that MyParams reads the randomized sand height.
 * The only shared state is the application's default SharedPreferences, which the themer writes
 * and the assertions read back.
 */
package com.allarix.wp.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allarix.wp.settings.MyParams;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;
import com.allarix.wp.settings.RandomThemer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RandomThemeRunnableTest {

	/**
	 * With every pref checked, each value stays within its own type and range (the time type reaching
	 * both ends), and the wallpaper's params read the new values.
	 */
	@Test
	public void everyTypeStaysWithinItsRange() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SharedPreferences.Editor editor = prefs.edit();
		for (PrefEnum p : PrefEnum.values()) {
			// Every pref's checked flag is set first, so the themer will randomize all of them
			// rather than only the ones checked by default.
			editor.putBoolean(RandomThemeRunnable.getCheckedKey(p), true);
		}
		editor.commit();
		Set<Integer> palette = new HashSet<Integer>();
		for (int c : IColorPreference.MATERIAL_COLORS) {
			palette.add(c);
		}
		Set<String> seen = new HashSet<String>();
		RandomThemer themer = new RandomThemer(RuntimeEnvironment.getApplication());
		// 400 runs make it near certain that the time type reaches both 0 and 2 and that the fish
		// flag is stored both true and false.
		for (int run = 0; run < 400; run++) {
			themer.run();
			for (PrefEnum p : PrefEnum.values()) {
				String key = p.name();
				switch (p.getType()) {
				case 0:
				case 1:
					// Type 0 is stored as an int. Type 1 is stored as a string and parsed, so "-1"
					// stands in when the key is absent and fails the range check.
					int v = p.getType() == 0 ? prefs.getInt(key, -1) : Integer.parseInt(prefs.getString(key, "-1"));
					assertTrue(key + " " + v, v >= p.getMin() && v <= p.getMax());
					if (p == PrefEnum.SHARED_PREFS_TIME_TYPE) {
						seen.add(key + v);
					}
					break;
				case 2:
					String colour = prefs.getString(key, "");
					// A colour is only accepted if ColorScale parses its string to one of
					// IColorPreference.MATERIAL_COLORS.
					assertTrue(key + " " + colour, palette.contains(new ColorScale(colour).intColor));
					break;
				default:
					// The key is read with the opposite of its default, and contains() is
					// appended, so "truetrue" can only come from a stored true and "falsetrue"
					// only from a stored false.
					seen.add(key + prefs.getBoolean(key, !p.getDefBool()) + prefs.contains(key));
					break;
				}
			}
		}
		assertTrue(seen.containsAll(Arrays.asList("SHARED_PREFS_TIME_TYPE0", "SHARED_PREFS_TIME_TYPE2",
				"SHARED_PREFS_OBJ_FISHtruetrue", "SHARED_PREFS_OBJ_FISHfalsetrue")));

		MyParams params = new MyParams();
		assertTrue(params.update(RuntimeEnvironment.getApplication(), prefs, PrefEnum.SHARED_PREFS_SAND_HEIGHT.name(), false));
		// hillsHeight is the sand-height slider times 0.01, so a stored 40 must give 0.40 within
		// 1e-6.
		assertEquals(prefs.getInt(PrefEnum.SHARED_PREFS_SAND_HEIGHT.name(), -1) * 0.01f, params.hillsHeight, 1e-6f);
	}
}
