package com.allarix.wp.settings;

import android.app.Activity;
import android.content.Context;

public class ThemeManager extends Activity {
	public static ThemeHelper getStaticHelper(Context context) {
		return new ThemeHelper();
	}
}
