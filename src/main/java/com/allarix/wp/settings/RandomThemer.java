/*
 * Gives the shared RandomThemeRunnable this app's preference enum as the set of preferences it
 * works on.
 */
package com.allarix.wp.settings;

import android.content.Context;

import com.allarix.wp.lib.gl.JokoEnum;
import com.allarix.wp.lib.gl.RandomThemeRunnable;

/**
 * Randomizes this app's preferences.
 */
public class RandomThemer extends RandomThemeRunnable {

	public RandomThemer(Context context) {
		super(context);
	}

	@Override
	protected JokoEnum.IJokoPref[] getPrefEnums() {
		return MyPrefEnums.PrefEnum.values();
	}
}
