package com.allarix.wp.settings;

import android.app.Application;

public abstract class JokoApplication extends Application {
	public interface ThemeLibrary {
		String getUniquePushId();
	}

	public static ThemeLibrary getThemeLibrary() {
		return null;
	}

	public static void throwOnlineException(String what) {
	}

	protected abstract ThemeHelper getThemeHelper();
}
