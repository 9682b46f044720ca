/*
 * Settings screen for the wallpaper. It loads the preference XML, strips stored values the screen
 * cannot read, and lets the subclass wire up its entries. It then links the theme, randomize and
 * screenshot entries to their activities and adjusts the pro-only entries. Afterwards it listens
 * to the default preferences: dependent entries are enabled or disabled as values change, and
 * ICON_PROXY_ keys switch a launcher activity on or off. A separate private preferences file only
 * remembers whether the how-to dialog was shown.
 */
package com.allarix.wp.lib.gl;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The wallpaper's settings screen, loaded from R.xml.settings. mPrefs are the default shared
 * preferences that the wallpaper reads; mSettingsPrefs keep the screen's own state. Every change
 * in mPrefs refreshes the disabled preferences, and an ICON_PROXY_ change shows or hides the
 * matching launcher icon.
 */
public abstract class ISettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "ISettingsActivity";

	/** File of the screen's own state (mSettingsPrefs). */
	private static final String SETTINGS_PREFS_NAME = "SETTINGS_ACTIVITY_PREFS";

	private static final String PREFS_HOW_TO_SHOWN = "PREFS_HOW_TO_SHOWN";

	/**
	 * Keys beginning with this prefix are treated as boolean launcher-icon switches.
	 */
	private static final String ICON_PROXY_PREFIX = "ICON_PROXY_";

	/** Preference keys of the entries that open the other screens. */
	private static final String KEY_THEME_MANAGER = "KEY_ThemeManager";
	private static final String KEY_RANDOMIZE = "KEY_Randomize";
	private static final String KEY_SCREEN_SHOT = "KEY_ScreenShot";

	protected SharedPreferences mPrefs;
	protected SharedPreferences mSettingsPrefs;

	/** Called once the screen is loaded and its stored values are repaired. */
	protected abstract void init();

	/** Enables or disables the preferences that depend on key; a null key means all of them. */
	protected abstract void refreshDisabledPrefs(String key);

	/**
	 * Removes each stored value that its preference on the screen cannot read (a slider value
	 * that is not an int, a colour that does not parse, a list value that is not one of its
	 * entries) and then reloads the screen, so the defaults apply. Runs before init, which may
	 * keep references to the screen's preferences.
	 */
	protected void attempToFixPrefs() {
		List<String> broken = new ArrayList<String>();
		// Only keys that have both a preference on the screen and a stored value are checked;
		// stored keys without a preference are left alone.
		findUnreadable(getPreferenceScreen(), mPrefs.getAll(), broken);
		if (broken.isEmpty()) {
			return;
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		for (String key : broken) {
			Logger.w(TAG, "removing unreadable " + key);
			editor.remove(key);
		}
		// commit writes synchronously, so the reload below already sees the removals.
		editor.commit();
		// addPreferencesFromResource merges into the current screen, so clearing it first keeps
		// every entry from appearing twice.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.settings);
	}

	/** When true, a short how-to dialog shows the first time the screen opens. */
	protected abstract boolean allowHowToDialog();

	/** Keys of the entries that only the full version offers. */
	protected abstract String[] getProPrefKeys();

	protected abstract Class<?> getRandomizeActivityClass();

	protected abstract Class<?> getThemeManagerClass();

	protected abstract Class<?> getScreenShotActivity();

	/** The launcher activity that an ICON_PROXY_ key shows or hides; null for an unknown key. */
	protected abstract Class<?> getIconProxyClass(String key);

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSettingsPrefs = getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);

		// Order matters here. The screen must exist before it is checked, and repairs happen
		// before init keeps references to entries. The listener is registered after the repair and
		// the initial refresh, so the repair's removals never reach it.
		addPreferencesFromResource(R.xml.settings);
		attempToFixPrefs();
		init();
		linkActivity(KEY_THEME_MANAGER, getThemeManagerClass());
		linkActivity(KEY_RANDOMIZE, getRandomizeActivityClass());
		linkActivity(KEY_SCREEN_SHOT, getScreenShotActivity());
		setUpProPrefs();
		// A null key asks the subclass to refresh every dependent entry once.
		refreshDisabledPrefs(null);

		mPrefs.registerOnSharedPreferenceChangeListener(this);

		if (allowHowToDialog() && !mSettingsPrefs.getBoolean(PREFS_HOW_TO_SHOWN, false)) {
			// The flag is written before the dialog appears, so the dialog shows once even if the
			// screen closes right away.
			mSettingsPrefs.edit().putBoolean(PREFS_HOW_TO_SHOWN, true).commit();
			new AlertDialog.Builder(this)
					.setTitle(R.string.settings_how_to_title)
					.setMessage(R.string.settings_how_to)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is registered in onCreate, so it is unregistered here to stop callbacks to
		// a destroyed activity.
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		refreshDisabledPrefs(key);
		// key can be null, for example when the preferences are cleared, so it is checked before
		// use.
		if (key != null && key.startsWith(ICON_PROXY_PREFIX)) {
			// A missing value reads as true, so a removed icon key shows the icon. false is passed
			// so the app is not stopped while the screen is open.
			handleComponentToggle(this, key, prefs.getBoolean(key, true), false);
		}
	}

	protected void setPrefEnabled(Preference pref, boolean enabled) {
		pref.setEnabled(enabled);
	}

	/**
	 * Enables or disables the launcher activity of an ICON_PROXY_ key; an unknown key changes
	 * nothing. With killApp the system may stop the app to apply it (as it does by default);
	 * otherwise it is applied with DONT_KILL_APP.
	 */
	protected void handleComponentToggle(Context context, String key, boolean enabled, boolean killApp) {
		Class<?> cls = getIconProxyClass(key);
		if (cls == null) {
			return;
		}
		int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		// With DONT_KILL_APP the change is applied without stopping the app, while 0 lets the
		// system stop it.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls), state,
				killApp ? 0 : PackageManager.DONT_KILL_APP);
	}

	/** Makes the entry of key open cls; entries missing from the screen are left alone. */
	private void linkActivity(String key, Class<?> cls) {
		Preference pref = findPreference(key);
		if (pref != null && cls != null) {
			// With an intent set, tapping the entry starts cls without any click listener.
			pref.setIntent(new Intent(this, cls));
		}
	}

	/**
	 * Without the full version each pro entry on the screen offers it when tapped; with it the
	 * entries are removed.
	 */
	private void setUpProPrefs() {
		boolean pro = Util.isPro(this);
		for (String key : getProPrefKeys()) {
			Preference pref = findPreference(key);
			if (pref == null) {
				continue;
			}
			if (pro) {
				// Entries can sit inside categories, so removal searches the whole tree.
				removePref(getPreferenceScreen(), pref);
			} else {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Util.showPro(ISettingsActivity.this, false);
						// Returning true marks the click as handled, so the entry's own behaviour
						// does not run.
						return true;
					}
				});
			}
		}
	}

	/** Removes pref from whichever group under group holds it. */
	private static boolean removePref(PreferenceGroup group, Preference pref) {
		// Tries the direct children first, then recurses into each nested group depth first,
		// stopping at the first removal.
		if (group.removePreference(pref)) {
			return true;
		}
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference child = group.getPreference(i);
			if (child instanceof PreferenceGroup && removePref((PreferenceGroup) child, pref)) {
				return true;
			}
		}
		return false;
	}

	private static void findUnreadable(PreferenceGroup group, Map<String, ?> stored, List<String> broken) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			if (pref instanceof PreferenceGroup) {
				// Groups hold no value of their own, so only their children are checked.
				findUnreadable((PreferenceGroup) pref, stored, broken);
				continue;
			}
			// Entries without a key have nothing stored and are skipped.
			Object value = pref.getKey() != null ? stored.get(pref.getKey()) : null;
			if (value != null && !canRead(pref, value)) {
				broken.add(pref.getKey());
			}
		}
	}

	/**
	 * The slider and the colour preference read a wrong value as their default, and a list takes
	 * any text, so these load and are checked here; the framework's checkbox and text
	 * preferences fail on a value of the wrong type while loading.
	 */
	private static boolean canRead(Preference pref, Object value) {
		if (pref instanceof MySeekBarPreference) {
			return value instanceof Integer;
		}
		if (pref instanceof IColorPreference) {
			return value instanceof String && IColorPreference.parseColor((String) value) != null;
		}
		if (pref instanceof ListPreference) {
			return value instanceof String && ((ListPreference) pref).findIndexOfValue((String) value) >= 0;
		}
		// Any other preference type is taken as readable.
		return true;
	}
}
