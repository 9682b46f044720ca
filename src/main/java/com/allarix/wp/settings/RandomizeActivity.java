/*
 * Binds the shared randomize screen to this app; both hooks use MyPrefEnums.PrefEnum, the same
 * list RandomThemer is built on.
 */
package com.allarix.wp.settings;

import com.allarix.wp.lib.gl.IRandomizeActivity;
import com.allarix.wp.lib.gl.JokoEnum;
import com.allarix.wp.lib.gl.RandomThemeRunnable;

public class RandomizeActivity extends IRandomizeActivity {
	@Override
	protected JokoEnum.IJokoPref[] getPrefEnums() {
		return MyPrefEnums.PrefEnum.values();
	}

	@Override
	protected RandomThemeRunnable getRandomThemeRunnable() {
		return new RandomThemer(this);
	}
}
