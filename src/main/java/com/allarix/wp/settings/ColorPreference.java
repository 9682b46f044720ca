package com.allarix.wp.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.allarix.wp.lib.gl.IColorPreference;
import com.allarix.wp.lib.gl.JokoEnum;

public class ColorPreference extends IColorPreference {

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* Get an enum list containing all of this app's preferences. */
	@Override
	protected JokoEnum.IJokoPref[] getPrefEnums() {
		// Returns every PrefEnum constant, so a preference added to the enum is included here with
		// no further change.
		return MyPrefEnums.PrefEnum.values();
	}
}
