/*
 * Drives SettingsActivityPro through its ListView as a user would: it finds a preference's row by
 * matching adapter items, clicks rows, drags sliders and picks items in dialogs. The tests check
 * what lands in SharedPreferences, what MyParams reads back from it, and how entries get enabled.
 * They also cover repairing unreadable stored values, the purchase entry in the free and full
 * packages, and turning launcher components on and off. idle runs main-looper work after each
 * action, so the results can be checked straight away.
 */
package com.allarix.wp.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.allarix.wp.settings.MyParams;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;
import com.allarix.wp.settings.RandomizeProxy;
import com.allarix.wp.settings.SettingsActivityPro;
import com.allarix.wp.settings.SettingsProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ISettingsActivityTest {

	/** A settings screen running as the full version's package. */
	public static class ProSettings extends SettingsActivityPro {
		@Override
		public String getPackageName() {
			// Reporting the full version's package makes the screen drop the purchase entry.
			return "com.allarix.paperseapro";
		}
	}

	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int position(ISettingsActivity a, String key) {
		ListAdapter adapter = a.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by identity with the Preference object, and returns -1 when the key has no
			// row.
			if (adapter.getItem(i) == a.findPreference(key)) {
				return i;
			}
		}
		return -1;
	}

	private static void click(ISettingsActivity a, String key) {
		ListView lv = a.getListView();
		int pos = position(a, key);
		// Builds the row view the adapter would give and clicks it, with both position and id set
		// to pos.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle();
	}

	private static void dragTo(ISettingsActivity a, String key, int progress) {
		ListView lv = a.getListView();
		SeekBar bar = (SeekBar) lv.getAdapter().getView(position(a, key), null, lv).findViewById(R.id.slider_bar);
		// Sets the bar and then calls onStopTrackingTouch by hand, as lifting a finger would.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the item at which in the open dialog's list. */
	private static void pick(int which) {
		shadowOf(dialog()).clickOnItem(which);
		idle();
	}

	@Test
	public void changesOnTheScreenReachTheWallpaperAndTheLauncher() {
		ISettingsActivity a = Robolectric.buildActivity(SettingsActivityPro.class).setup().get();
		// Time of day is disabled while time type is on item 0 and enabled on item 1.
		assertFalse(a.findPreference("SHARED_PREFS_TIME_OF_DAY").isEnabled());

		click(a, "SHARED_PREFS_TIME_TYPE");
		pick(1);
		assertTrue(a.findPreference("SHARED_PREFS_TIME_OF_DAY").isEnabled());
		click(a, "SHARED_PREFS_TIME_TYPE");
		pick(0);
		assertFalse(a.findPreference("SHARED_PREFS_TIME_OF_DAY").isEnabled());

		dragTo(a, "SHARED_PREFS_BUSYNESS", 19);
		click(a, "SHARED_PREFS_COLOR_WATER_LOW2");
		pick(0);
		MyParams params = new MyParams();
		params.update(a, prefs, "SHARED_PREFS_BUSYNESS", false);
		// Bar position 19 reads back as an objectBusyness of 0.20, and item 0 of the colour dialog
		// gives the first material colour.
		assertEquals(0.20f, params.objectBusyness, 1e-6f);
		assertEquals(IColorPreference.MATERIAL_COLORS[0], params.getColorScale(PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2).intColor);

		ComponentName proxy = new ComponentName(a, SettingsProxy.class);
		click(a, "ICON_PROXY_SETTINGS");
		// Clicking ICON_PROXY_SETTINGS disables the SettingsProxy launcher component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, a.getPackageManager().getComponentEnabledSetting(proxy));
	}

	@Test
	public void sliderMapsItsBarOntoMinimumToMaximum() {
		ISettingsActivity a = Robolectric.buildActivity(SettingsActivityPro.class).setup().get();
		dragTo(a, "SHARED_PREFS_TROPICAL_FREQ", 0);
		// The bar's ends map to the preference's range: bar 0 stores 1 and bar 1000 stores 100.
		assertEquals(1, prefs.getInt("SHARED_PREFS_TROPICAL_FREQ", -1));
		dragTo(a, "SHARED_PREFS_TROPICAL_FREQ", 1000);
		assertEquals(100, prefs.getInt("SHARED_PREFS_TROPICAL_FREQ", -1));
	}

	@Test
	public void unreadableStoredValuesGiveWayToTheDefaults() {
		// The colour string cannot be read, busyness is stored as a string instead of an int, and
		// "7" is not a time type entry, while 80 is a valid sand height.
		prefs.edit()
				.putString("SHARED_PREFS_COLOR_SAND", "sandy")
				.putString("SHARED_PREFS_BUSYNESS", "50")
				.putString("SHARED_PREFS_TIME_TYPE", "7")
				.putInt("SHARED_PREFS_SAND_HEIGHT", 80)
				.commit();
		Robolectric.buildActivity(SettingsActivityPro.class).setup();

		// Opening the screen replaces the unreadable values with their defaults, puts time type
		// back to "0" and keeps 80.
		assertEquals(PrefEnum.SHARED_PREFS_COLOR_SAND.defString, prefs.getString("SHARED_PREFS_COLOR_SAND", null));
		assertEquals(PrefEnum.SHARED_PREFS_BUSYNESS.defInt, prefs.getInt("SHARED_PREFS_BUSYNESS", -1));
		assertEquals("0", prefs.getString("SHARED_PREFS_TIME_TYPE", null));
		assertEquals(80, prefs.getInt("SHARED_PREFS_SAND_HEIGHT", -1));
		// Passes only if MyParams can read the repaired values without throwing.
		new MyParams().update(RuntimeEnvironment.getApplication(), prefs, null, false);
	}

	@Test
	public void proEntriesOfferTheFullVersionOrGoAwayWithIt() {
		ISettingsActivity free = Robolectric.buildActivity(SettingsActivityPro.class).setup().get();
		click(free, "SHARED_PREFS_BUY");
		// In the free package the purchase entry opens a dialog with ShowProMessage.
		assertEquals(free.getString(R.string.ShowProMessage), shadowOf(dialog()).getMessage().toString());

		ISettingsActivity pro = Robolectric.buildActivity(ProSettings.class).setup().get();
		assertNull(pro.findPreference("SHARED_PREFS_BUY"));
		assertNotNull(pro.findPreference("ICON_PROXY_SETTINGS"));
	}

	@Test
	public void componentToggleFollowsKeyAndKillFlagUntilTheScreenCloses() {
		ActivityController<SettingsActivityPro> controller = Robolectric.buildActivity(SettingsActivityPro.class).setup();
		ISettingsActivity a = controller.get();
		PackageManager pm = a.getPackageManager();
		ComponentName randomize = new ComponentName(a, RandomizeProxy.class);

		// Arguments (false, true) disable the component with no flags, and (true, false) enable it
		// with DONT_KILL_APP; an unknown key does not throw.
		a.handleComponentToggle(a, "ICON_PROXY_RANDOMIZE", false, true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(randomize));
		assertEquals(0, shadowOf(pm).getComponentEnabledSettingFlags(randomize));
		a.handleComponentToggle(a, "ICON_PROXY_RANDOMIZE", true, false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(randomize));
		assertEquals(PackageManager.DONT_KILL_APP, shadowOf(pm).getComponentEnabledSettingFlags(randomize));
		a.handleComponentToggle(a, "ICON_PROXY_UNKNOWN", false, false);

		// Once the screen is destroyed, a preference change no longer reaches the component, so it
		// stays enabled.
		controller.pause().stop().destroy();
		prefs.edit().putBoolean("ICON_PROXY_RANDOMIZE", false).commit();
		idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(randomize));
	}
}
