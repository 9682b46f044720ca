/*
 * Static helpers with no state of their own. The pro check and the wallpaper check read the
 * running app, and showPro builds a dialog whose button goes through openStorePage. The preference
 * readers pair each pref's name with its own default, and the colour helpers go through HSB so
 * that hue is kept.
 */
package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.Matrix;

/**
 * Preference readers, the purchase check, the pro offer and small maths helpers.
 */
public class Util {

	private static final String TAG = "Util";

	// ****************************************
	// Purchase check and pro offer
	// ****************************************

	/**
	 * The full version is its own package, named by the string ProPackageName; only code running
	 * in that package is pro.
	 */
	public static boolean isPro(Context context) {
		return context.getString(R.string.ProPackageName).equals(context.getPackageName());
	}

	/**
	 * True when the current live wallpaper is a service of this package.
	 */
	public static boolean isWallpaperSet(Context context) {
		// getWallpaperInfo is null when a static image is the wallpaper, so the null check turns
		// that case into false instead of an exception.
		WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
		return info != null && context.getPackageName().equals(info.getPackageName());
	}

	/**
	 * Offers the full version; its button opens the store page of ProPackageName. With
	 * finishWhenDone the activity finishes once the offer is closed.
	 */
	public static void showPro(final Activity activity, final boolean finishWhenDone) {
		final String proPackage = activity.getString(R.string.ProPackageName);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.title));
		builder.setMessage(activity.getString(R.string.ShowProMessage));
		builder.setPositiveButton("Get the full version", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openStorePage(activity, proPackage);
			}
		});
		builder.setNegativeButton("Not now", null);
		// The dismiss listener runs however the dialog closes (either button, back, or a touch
		// outside), so the activity also finishes after the store has been opened.
		if (finishWhenDone) {
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					activity.finish();
				}
			});
		}
		builder.create().show();
	}

	private static void openStorePage(Context context, String packageName) {
		// A store app handles the market scheme; without one, startActivity throws
		// ActivityNotFoundException and the https page is tried. That second start is not guarded,
		// so its own exception reaches the caller.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		try {
			context.startActivity(market);
		} catch (ActivityNotFoundException e) {
			Logger.w(TAG, "no store app, opening the web page", e);
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	// ****************************************
	// Preferences: each falls back to the pref's default
	// ****************************************

	public static int getInt(SharedPreferences prefs, JokoEnum.IJokoPref pref) {
		return prefs.getInt(pref.getName(), pref.getDefInt());
	}

	/**
	 * For list preferences, which store their value as text.
	 */
	public static int getIntFromString(SharedPreferences prefs, JokoEnum.IJokoPref pref) {
		// The stored text is parsed, so text that is not a whole number throws
		// NumberFormatException to the caller.
		return Integer.parseInt(prefs.getString(pref.getName(), pref.getDefString()));
	}

	public static boolean getBool(SharedPreferences prefs, JokoEnum.IJokoPref pref) {
		return prefs.getBoolean(pref.getName(), pref.getDefBool());
	}

	// ****************************************
	// Maths and colour
	// ****************************************

	public static float lerp(float from, float to, float perc) {
		// perc 0 gives from and 1 gives to, and values outside 0..1 extrapolate: lerp(10, 20,
		// 0.25) is 12.5 and lerp(10, 20, 1.5) is 25.
		return from + (to - from) * perc;
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : value > max ? max : value;
	}

	/**
	 * Adds to saturation and brightness, clamped to 0..1.
	 */
	public static ColorScale applyColorChange(ColorScale color, float satDiff, float brtDiff) {
		float[] hsb = new float[3];
		// hsb is filled as hue, saturation, brightness, and hue passes through unchanged. Example:
		// saturation 0.8 with satDiff 0.3 gives 1.1, which is clamped to 1.
		ColorUtil.colorToHsb(color.intColor, hsb);
		return new ColorScale(ColorUtil.HSBtoColor(hsb[0], clamp(hsb[1] + satDiff, 0, 1),
				clamp(hsb[2] + brtDiff, 0, 1)));
	}

	/**
	 * Scales saturation and brightness, clamped to 0..1.
	 */
	public static ColorScale applyColorChangePerc(ColorScale color, float satPerc, float brtPerc) {
		float[] hsb = new float[3];
		// Multiplying means a grey with saturation 0 stays grey for any satPerc. Saturation 0.5
		// with satPerc 1.5 becomes 0.75.
		ColorUtil.colorToHsb(color.intColor, hsb);
		return new ColorScale(ColorUtil.HSBtoColor(hsb[0], clamp(hsb[1] * satPerc, 0, 1),
				clamp(hsb[2] * brtPerc, 0, 1)));
	}

	public static void rotateM(float[] m, int offset, float angle, float x, float y, float z) {
		Matrix.rotateM(m, offset, angle, x, y, z);
	}
}
