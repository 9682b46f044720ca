package com.allarix.wp.lib.gl;

import android.app.Activity;

public abstract class IRandomizeActivity extends Activity {
	protected abstract JokoEnum.IJokoPref[] getPrefEnums();

	public static void doRandomize(RandomThemeRunnable runnable) {
		runnable.run();
	}
}
