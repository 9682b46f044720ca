/*
 * Implemented by each bundled theme; ThemeHelper matches it by file name, lists all through
 * getDefaultThemes and writes it with applyFromPreset.
 */
package com.allarix.wp.settings;

import android.content.SharedPreferences;

/**
 * A theme that comes bundled with the app.
 */
public interface IDefaultTheme {
	void applyFromPreset(SharedPreferences.Editor editor);

	String getFileName();

	String getName();

	String getDisplayName();

	int getVersion();

	boolean isPro();

	IDefaultTheme[] getDefaultThemes();
}
