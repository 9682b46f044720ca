/*
 * Concrete settings activity on top of SettingsActivity. It adds the mapping from icon-proxy keys
 * to the activity classes behind them, and it restates the same pro key list and activity classes
 * as its parent.
 */
package com.allarix.wp.settings;

import android.annotation.SuppressLint;

@SuppressLint ("InflateParams")
public class SettingsActivityPro extends SettingsActivity {

	@Override
	protected Class<?> getIconProxyClass (final String key) {
		Class<?> cls = null;

		// Only the settings and randomize keys map to a class; any other key, ICON_PROXY_EDITOR
		// included, gives null. key must not be null, because equals is called on it.
		if (key.equals ("ICON_PROXY_SETTINGS")) {
			cls = SettingsProxy.class;
		} else if (key.equals ("ICON_PROXY_RANDOMIZE")) {
			cls = RandomizeProxy.class;
		}

		return cls;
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
}
