/*
 * Supplies the app-specific hooks for the shared settings base class: the pro-only preference
 * keys, the randomize, theme manager and screenshot activity classes, and the rule that enables
 * the time-of-day preference. init looks up that preference, and refreshDisabledPrefs later reads
 * it, so the field stays null until init has run. init also runs a step once that stores the
 * editor icon as off and switches its component off to match.
 */
package com.allarix.wp.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.allarix.wp.lib.gl.ISettingsActivity;
import com.allarix.wp.lib.gl.Util;

@SuppressLint ("InflateParams")
public abstract class SettingsActivity extends ISettingsActivity {

	@Override
	protected void onCreate (final Bundle icicle) {
		super.onCreate (icicle);
	}

	// Set in init and read by refreshDisabledPrefs.
	Preference mPrefTimeOfDay;

	@Override
	protected void init () {
		mPrefTimeOfDay = getPreferenceScreen ().findPreference (MyPrefEnums.PrefEnum.SHARED_PREFS_TIME_OF_DAY.name ());

		handleOneTimeIconDisable ();
	}

	// Key of the flag in mSettingsPrefs that marks the one-time step as done; a new key value
	// would be absent for everyone, so the step would run once more.
	private final String PREFS_ONE_TIME_ICON_DISABLE = "PREFS_ONE_TIME_ICON_DISABLE8";

	private void handleOneTimeIconDisable () {
		// The flag is committed before the icon work, so later inits skip this block even if the
		// steps below do not finish.
		if (false == mSettingsPrefs.getBoolean (PREFS_ONE_TIME_ICON_DISABLE, false)) {
			mSettingsPrefs
				.edit ()
				.putBoolean (PREFS_ONE_TIME_ICON_DISABLE, true)
				.commit ();

			// The icon state goes into mPrefs, a different preferences field from the flag, and is
			// committed only after the component toggle.
			final SharedPreferences.Editor sped = mPrefs.edit ();

			final String ICON_PROXY_EDITOR = "ICON_PROXY_EDITOR";
			sped.putBoolean (ICON_PROXY_EDITOR, false);
			// Passes the same key and false value that were just put into the editor.
			handleComponentToggle (this, ICON_PROXY_EDITOR, false, false);
			
			sped.commit ();
		}
	}

	@Override
	public void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	protected String[] getProPrefKeys () {
		return new String[] {
			"SHARED_PREFS_BUY",
			"KEY_SunAndMoon",
			"KEY_Sky",
			"KEY_Stars",
			"KEY_Clouds",
			"KEY_Hills",
			"KEY_Mountains",
			"KEY_Trees",
			"KEY_Lakes",
			"KEY_Cars",
			"KEY_Birds",
		};
	}

	@Override
	protected void refreshDisabledPrefs (final String key) {
		// A null key means refresh everything. The time-of-day preference is enabled only when the
		// time type is TIME_TYPE_FIXED.
		if (null == key ||
			key.equals (MyPrefEnums.PrefEnum.SHARED_PREFS_TIME_TYPE.name ())) {
			final int val = Util.getIntFromString (mPrefs, MyPrefEnums.PrefEnum.SHARED_PREFS_TIME_TYPE);
			setPrefEnabled (mPrefTimeOfDay, (MyParams.TIME_TYPE_FIXED == val));
		}
	}

	@Override
	protected Class<?> getRandomizeActivityClass () {
		return RandomizeActivity.class;
	}

	@Override
	protected Class<?> getThemeManagerClass () {
		return ThemeManager.class;
	}

	@Override
	protected Class<?> getScreenShotActivity () {
		return ScreenShotActivity.class;
	}

	@Override
	protected void attempToFixPrefs () {
		super.attempToFixPrefs ();
	}

	// Returns false on every call, so the base class is told the how-to dialog is not allowed.
	@Override
	protected
		boolean allowHowToDialog () {
		return false;
	}
}
