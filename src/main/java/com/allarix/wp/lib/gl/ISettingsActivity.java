package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public abstract class ISettingsActivity extends PreferenceActivity {
	protected SharedPreferences mPrefs;
	protected SharedPreferences mSettingsPrefs;

	protected abstract void init();

	protected abstract void refreshDisabledPrefs(String key);

	protected void attempToFixPrefs() {
	}

	protected abstract boolean allowHowToDialog();

	protected abstract String[] getProPrefKeys();

	protected abstract Class<?> getRandomizeActivityClass();

	protected abstract Class<?> getThemeManagerClass();

	protected abstract Class<?> getScreenShotActivity();

	protected abstract Class<?> getIconProxyClass(String key);

	protected void setPrefEnabled(Preference pref, boolean enabled) {
		pref.setEnabled(enabled);
	}

	protected void handleComponentToggle(Context context, String key, boolean enabled, boolean killApp) {
	}
}
