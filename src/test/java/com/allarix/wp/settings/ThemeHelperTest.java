/*
 * Exercises ThemeHelper, which saves, lists, decodes, applies and deletes themes in
 * SharedPreferences. Applying a theme touches only theme prefs, and bundled pro themes need the
 * pro package. Saved values survive the delimiters @ ; : %. Titles are validated and sorted after
 * "Current". Flags keep colours or redraw textures. Push ids are ordered and free of @. Each test
 * builds on the application's default prefs and the helper from ThemeManager.getStaticHelper.
 * Helpers for the pro context or for flagged prefs are built directly.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.allarix.papersea.R;
import com.allarix.wp.lib.gl.IColorPreference;
import com.allarix.wp.lib.gl.JokoEnum;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The shared helper used by most tests, backed by the application's default prefs.
	 */
	private final ThemeHelper helper = ThemeManager.getStaticHelper(app);

	@Test
	public void bundledThemeResetsOnlyThemePrefsAndProNeedsTheFullVersion() {
		prefs.edit().putInt(PrefEnum.SHARED_PREFS_BUSYNESS.name(), 90)
				.putInt(PrefEnum.SHARED_PREFS_SCROLL_SPEED.name(), 77).commit();
		// Coral Reef is a pro theme, so applyTheme returns false in the free package and busyness
		// keeps 90.
		assertFalse(helper.applyTheme(bundled(helper, "Coral Reef")));
		assertEquals(90, prefs.getInt(PrefEnum.SHARED_PREFS_BUSYNESS.name(), 0));

		assertTrue(helper.applyTheme(bundled(helper, "Default")));
		// Default resets busyness to 50 but leaves scroll speed at 77, so only theme prefs are
		// reset.
		assertEquals(50, prefs.getInt(PrefEnum.SHARED_PREFS_BUSYNESS.name(), 0));
		assertEquals(77, prefs.getInt(PrefEnum.SHARED_PREFS_SCROLL_SPEED.name(), 0));

		// A context that reports the pro package name, so the same bundled theme is allowed.
		Context pro = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return getString(R.string.ProPackageName);
			}
		};
		ThemeHelper proHelper = new ThemeHelper(pro, PrefEnum.values(), DefaultTheme.DEFAULT);
		assertTrue(proHelper.applyTheme(bundled(proHelper, "Coral Reef")));
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(pro).getInt(PrefEnum.SHARED_PREFS_BUSYNESS.name(), 0));
	}

	@Test
	public void savedThemeRoundTripsValuesHoldingTheDelimiters() {
		// The value holds each of @ ; : %, which must survive saving and reading back.
		String odd = "a@b;c:d%e";
		prefs.edit().putString(PrefEnum.SHARED_PREFS_TIME_TYPE.name(), odd).commit();
		// Only "Odd" is kept as the title, as read.getTitle() shows, so text from the bar on is
		// dropped.
		Theme saved = helper.saveCurrentTheme("Odd|v2");
		// Clearing the prefs proves that the value below comes from the saved theme, not from what
		// was left over.
		prefs.edit().clear().commit();

		// Index 1 because the "Current" entry always comes first.
		Theme read = helper.getThemes().get(1);
		assertEquals("Odd", read.getTitle());
		assertEquals(saved.getKey(), read.getKey());
		helper.applyTheme(read);
		assertEquals(odd, prefs.getString(PrefEnum.SHARED_PREFS_TIME_TYPE.name(), null));
		// A second delete returns false, and the current theme cannot be deleted.
		assertTrue(helper.deleteTheme(read));
		assertFalse(helper.deleteTheme(read));
		assertFalse(helper.deleteTheme(helper.getCurrentTheme()));
	}

	@Test
	public void decodeSkipsBadEntriesAndKeepsTheRest() {
		// Only well-formed name:type:value entries for known prefs are kept. BUSYNESS keeps 12 and
		// the later "x" is dropped. SCROLL_SPEED is also left out. NO_SUCH, "maybe" and the bare
		// "bad" are skipped. The type-0 FISH entry does not replace false.
		String encode = "SHARED_PREFS_BUSYNESS:0:12;SHARED_PREFS_BUSYNESS:0:x;SHARED_PREFS_SCROLL_SPEED:0:3;"
				+ "NO_SUCH:0:1;SHARED_PREFS_OBJ_FISH:3:false;SHARED_PREFS_OBJ_FISH:0:1;SHARED_PREFS_OBJ_CRABS:3:maybe;bad";
		assertEquals("{SHARED_PREFS_BUSYNESS=12, SHARED_PREFS_OBJ_FISH=false}", helper.decode(encode).toString());
	}

	@Test
	public void titlesAreCheckedAndListedAfterCurrentInOrder() {
		// Rejected titles are empty or blank, contain @, or read as "Current" or as empty once the
		// text from the bar on is dropped, as with "Current|2" and "|x".
		for (String bad : new String[] { "", "  ", "a@b", "Current", "Current|2", "|x" }) {
			assertNull(bad, helper.saveCurrentTheme(bad));
		}
		helper.saveCurrentTheme("reef");
		helper.saveCurrentTheme("Abyss");
		// Saving "reef" twice keeps two themes, both listed.
		helper.saveCurrentTheme("reef");
		// An entry with too few @ fields is written straight into the theme list file, and
		// getThemes must skip it.
		app.getSharedPreferences(app.getString(R.string.theme_list_file), 0).edit().putString("broken", "only@two").commit();

		List<String> titles = new ArrayList<String>();
		for (Theme t : helper.getThemes()) {
			titles.add(t.getTitle());
		}
		// "Current" comes first and the saved titles follow in sorted order, duplicates included.
		assertEquals(Arrays.asList("Current", "Abyss", "reef", "reef"), titles);
	}

	@Test
	public void keptColoursStayAndRandomTexturesAreRedrawn() {
		prefs.edit().putString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.name(), "#ff112233").commit();
		JokoEnum.IJokoPref[] prefEnums = new JokoEnum.IJokoPref[] {
				flagged(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2, "isThemeKeepColors"),
				flagged(PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2, "isThemeRandomTextures") };
		// A helper over just two proxied prefs: one flagged to keep its colour, the other flagged
		// to redraw its texture at random.
		ThemeHelper flaggedHelper = new ThemeHelper(app, prefEnums, DefaultTheme.DEFAULT);
		flaggedHelper.applyTheme(bundled(flaggedHelper, "Default"));

		// The kept colour stays "#ff112233" even though the Default theme was applied.
		assertEquals("#ff112233", prefs.getString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.name(), null));
		// The other colour is redrawn, and it must parse to one of the material palette colours.
		int low = Color.parseColor(prefs.getString(PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2.name(), null));
		boolean material = false;
		for (int c : IColorPreference.MATERIAL_COLORS) {
			material |= c == low;
		}
		assertTrue(material);
	}

	@Test
	public void pushIdsAreUniqueSortedAndFreeOfTheDelimiter() {
		String last = "";
		// 5000 ids, each 20 characters long, free of @, and strictly increasing as strings.
		for (int i = 0; i < 5000; i++) {
			String id = JokoApplication.getThemeLibrary().getUniquePushId();
			assertEquals(20, id.length());
			assertFalse(id.contains("@"));
			assertTrue(id + " after " + last, id.compareTo(last) > 0);
			last = id;
		}
	}

	/**
	 * Finds a bundled theme by title and fails the test with the title if none matches.
	 */
	private static Theme bundled(ThemeHelper helper, String title) {
		for (Theme t : helper.getDefaultThemes()) {
			if (t.getTitle().equals(title)) {
				return t;
			}
		}
		throw new AssertionError(title);
	}

	/** The pref with one of its theme flags answering true. */
	private static JokoEnum.IJokoPref flagged(final PrefEnum pref, final String flag) {
		// The proxy forwards every call to pref except the method named flag, which answers TRUE.
		return (JokoEnum.IJokoPref) Proxy.newProxyInstance(JokoEnum.IJokoPref.class.getClassLoader(),
				new Class<?>[] { JokoEnum.IJokoPref.class },
				(proxy, method, args) -> method.getName().equals(flag) ? Boolean.TRUE : method.invoke(pref, args));
	}
}
