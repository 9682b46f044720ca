/*
 * Lets the shared library code read an app's preference definitions; the settings screen, colour
 * preference and randomize screen call these methods on the app's enum values.
 */
package com.allarix.wp.lib.gl;

/**
 * Holds the interface that an app's preference enum implements, so the library's settings,
 * randomize and theme code can walk the app's preferences.
 */
public class JokoEnum {

	/**
	 * getName is the SharedPreferences key. Types: 0 int (slider), 1 string, 2 colour, 3 boolean.
	 */
	public interface IJokoPref {
		String getName();

		String getDisplayName();

		int getType();

		int getDefInt();

		/**
		 * IColorPreference parses this text as the colour default, for example "#fff44336".
		 */
		String getDefString();

		boolean getDefBool();

		int getMin();

		int getMax();

		boolean getRandomizable();

		boolean isCheckedByDefault();

		boolean getSaveWithTheme();

		boolean isThemeKeepColors();

		boolean isThemeRandomTextures();
	}
}
