/*
 * run reads the default shared preferences and, for each pref the subclass lists that is
 * randomizable and checked, writes a random value through one editor, then commits all of them
 * together. The checked state lives in the same preferences, under RANDOMIZE_CHECKED_ plus the
 * pref's name. SceneBase.drawFrame runs it on its slide-show interval.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;
import java.util.Random;

/**
 * Gives every checked, randomizable preference a new random value within its own type and range.
 * The change reaches the wallpaper as any settings change does.
 */
public abstract class RandomThemeRunnable implements Runnable {

	private static final String CHECKED_PREFIX = "RANDOMIZE_CHECKED_";

	protected final Context mContext;
	protected final Random mRand = new Random();

	public RandomThemeRunnable(Context context) {
		mContext = context;
	}

	protected abstract JokoEnum.IJokoPref[] getPrefEnums();

	/**
	 * Whether the randomize screen has this preference checked; isCheckedByDefault until changed.
	 */
	public static boolean isChecked(SharedPreferences prefs, JokoEnum.IJokoPref pref) {
		return prefs.getBoolean(getCheckedKey(pref), pref.isCheckedByDefault());
	}

	public static String getCheckedKey(JokoEnum.IJokoPref pref) {
		return CHECKED_PREFIX + pref.getName();
	}

	@Override
	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();

		for (JokoEnum.IJokoPref pref : getPrefEnums()) {
			if (!pref.getRandomizable() || !isChecked(prefs, pref)) {
				continue;
			}
			putRandom(editor, pref, mRand);
		}
		// commit stores every change in one write, synchronously, on the calling thread.
		editor.commit();
	}

	/**
	 * Puts a random value of the pref's own type: within min..max for a slider or a list, a
	 * material colour, or true or false.
	 */
	public static void putRandom(SharedPreferences.Editor editor, JokoEnum.IJokoPref pref, Random rand) {
		// Inclusive range: min 2 and max 5 give nextInt(4), so 2..5. It is computed for every
		// type, and nextInt needs a positive bound, so max must not be below min.
		int inRange = pref.getMin() + rand.nextInt(pref.getMax() - pref.getMin() + 1);
		switch (pref.getType()) {
		case 0:
			editor.putInt(pref.getName(), inRange);
			break;
		case 1:
			// A list value is stored as the decimal text of the number.
			editor.putString(pref.getName(), String.valueOf(inRange));
			break;
		case 2:
			editor.putString(pref.getName(),
					String.format(Locale.US, "#%08x", IColorPreference.getRandomMaterialColor(rand)));
			break;
		case 3:
			editor.putBoolean(pref.getName(), rand.nextBoolean());
			break;
		// Any other type is left unchanged.
		default:
			break;
		}
	}
}
