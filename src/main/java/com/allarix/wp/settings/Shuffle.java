/*
 * Activity with no screen of its own. finish only schedules closing, so doRandomize still runs in
 * this onCreate, with a RandomThemer bound to this activity.
 */
package com.allarix.wp.settings;

import android.app.Activity;
import android.os.Bundle;

import com.allarix.wp.lib.gl.IRandomizeActivity;
import com.allarix.wp.lib.gl.JokoEnum;

public class Shuffle extends Activity {

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		this.finish ();

		IRandomizeActivity.doRandomize (new RandomThemer (this));
	}

	protected JokoEnum.IJokoPref[] getPrefEnums () {
		return MyPrefEnums.PrefEnum.values ();
	}
}
