/*
 * Gives the base application a theme helper from ThemeManager for this application.
 */
package com.allarix.wp.settings;

public class PaperseaApplication extends JokoApplication {

	@Override
	protected ThemeHelper getThemeHelper() {
		return ThemeManager.getStaticHelper(this);
	}
	
}
