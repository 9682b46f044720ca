/*
 * Base of an app's scene settings: subclasses re-read their own keys in update, and this class
 * parses the shared slide-show interval.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scene's settings, read from the shared preferences.
 */
public abstract class IParams {

	/** The slide-show interval, stored in minutes as text (intervalValues); "0" is none. */
	public static final String SHARED_PREFS_SLIDESHOW_INTERVAL = "SHARED_PREFS_SLIDESHOW_INTERVAL";

	/** Milliseconds between slide-show changes on the scene clock; 0 is none. */
	public int mRefreshInterval = 0;

	/**
	 * Re-reads the preferences; true when keyChanged needs the scene to be rebuilt.
	 */
	public abstract boolean update(Context context, SharedPreferences prefs, String keyChanged, boolean bRestart);

	public void getSlideShowPrefs(SharedPreferences prefs) {
		// parseInt throws NumberFormatException when the stored text is not a whole number.
		int minutes = Integer.parseInt(prefs.getString(SHARED_PREFS_SLIDESHOW_INTERVAL, "0"));
		// Minutes become milliseconds: "5" gives 5 * 60 * 1000 = 300000.
		mRefreshInterval = minutes * 60 * 1000;
	}
}
