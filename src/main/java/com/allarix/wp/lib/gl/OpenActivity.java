/*
 * Asks the system to preview the live wallpaper named by this package and the ServiceName string.
 * When no activity handles that request, it opens the general live-wallpaper chooser instead. In
 * both cases it finishes right away, so it shows nothing of its own.
 */
package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the system's live-wallpaper preview of this app's wallpaper service (string ServiceName),
 * or the live-wallpaper chooser where that preview is missing, and finishes.
 */
public class OpenActivity extends Activity {

	private static final String TAG = "OpenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent preview = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		preview.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(getPackageName(), getString(R.string.ServiceName)));
		try {
			startActivity(preview);
		} catch (ActivityNotFoundException e) {
			Logger.w(TAG, "no live wallpaper preview, opening the chooser", e);
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
		finish();
	}
}
