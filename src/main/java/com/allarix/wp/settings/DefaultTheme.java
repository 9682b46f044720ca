/*
 * Lists the themes bundled with the app, each carrying a file-name code, a display name, a
 * pro-only flag and THEME_VERSION. applyFromPreset writes a theme's overrides into a
 * SharedPreferences editor without committing it, so the caller must commit or apply the edit.
 * isProTheme looks a theme up by its file-name code, while getTheme looks one up by its constant
 * name, so the two lookups take different keys.
 */
package com.allarix.wp.settings;

import android.content.SharedPreferences;

import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

/**
 * Enum list for paperllax themes that come bundled with the application.
 */
public enum DefaultTheme implements IDefaultTheme {
	ARCTIC("CPX0000000000101", "Arctic", true, DefaultTheme.THEME_VERSION),
	CORAL_REEF("CPX0000000000102", "Coral Reef", true, DefaultTheme.THEME_VERSION),
	DEFAULT("CPX0000000000103", "Default", false, DefaultTheme.THEME_VERSION),
	MURKY_RIVER("CPX0000000000104", "Murky River", true, DefaultTheme.THEME_VERSION),
	THE_DEEP("CPX0000000000105", "The Deep", true, DefaultTheme.THEME_VERSION);
	
	public String mNameDisplay = "";
	public String mNameFile = "";
	public int mVersion = 0;
	public boolean mProOnly = false;
	
	
	/**
	 * All five constants use this as their version.
	 */
	public final static int THEME_VERSION = 3;

	/**
	 * This three-argument form always marks the theme pro-only.
	 */
	DefaultTheme(String nameFile, String nameDisplay, int version) {
		this.mNameDisplay = nameDisplay;
		this.mNameFile = nameFile;
		this.mVersion = version;
		this.mProOnly = true;
	}

	DefaultTheme(String nameFile, String nameDisplay, boolean proOnly, int version) {
		this.mNameDisplay = nameDisplay;
		this.mNameFile = nameFile;
		this.mVersion = version;
		this.mProOnly = proOnly;
	}

	/**
	 * Return true if the theme with the passed fileName is a PRO only theme.
	 * @param fileName
	 * @return
	 */
	public static boolean isProTheme(String fileName) {
		// Scans in declaration order and stops at the first file-name match; an unknown or null
		// name matches nothing and yields false. For example, "CPX0000000000102" finds CORAL_REEF
		// and returns true, while "CPX0000000000103" finds DEFAULT and returns false.
		boolean bPro = false;
		for(DefaultTheme dt : DefaultTheme.values()) {
			if(dt.mNameFile.equals(fileName)) {
				bPro = dt.getIsPro();
				break;
			}
		}
		return bPro;
	}
	
	public boolean getIsPro() {
		return this.mProOnly;
	}
	
	/**
	 * Reads the flag of the passed theme rather than this constant, and returns false for null.
	 */
	public boolean isPro(DefaultTheme dt) {
		boolean isPro = false;
		if(dt != null) {
			isPro = dt.mProOnly;
		}
		return isPro;
	}

	
	@Override
	public void applyFromPreset(SharedPreferences.Editor editor) {
		
		// Only the keys a case names are written, and every other key keeps its stored value, so
		// themes layer rather than reset. For example, applying CORAL_REEF and then MURKY_RIVER
		// leaves turtles off, since only CORAL_REEF writes that key. DEFAULT writes nothing.
		switch(this) {
		case ARCTIC:
			// Slider values are percentages that MyParams.update scales by 0.01, so 26 here
			// becomes a hillsHeight of 0.26.
			editor.putInt(PrefEnum.SHARED_PREFS_SAND_HEIGHT.getName(), 26);
			editor.putInt(PrefEnum.SHARED_PREFS_SAND_VARIATION.getName(), 43);

			editor.putString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.getName(), "#ffdff8ff");
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_SAND.getName(), "#ffd5d8da");
			
			editor.putInt(PrefEnum.SHARED_PREFS_ANIMAL_SPEED.getName(), 52);
			editor.putInt(PrefEnum.SHARED_PREFS_BUSYNESS.getName(), 27);
			break;
		case CORAL_REEF:
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.getName(), "#ff55f0ff");
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2.getName(), "#ff41feac");
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_SAND.getName(), "#ff959777");
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_SHARKS.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_WHALES.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_TURTLES.getName(), false);

			// 100 is the top of this slider's 1 to 100 range and becomes a tropicalFreq of 1.0.
			editor.putInt(PrefEnum.SHARED_PREFS_TROPICAL_FREQ.getName(), 100);
			
			editor.putInt(PrefEnum.SHARED_PREFS_ANIMAL_SPEED.getName(), 22);
			editor.putInt(PrefEnum.SHARED_PREFS_BUSYNESS.getName(), 100);
			break;
		case MURKY_RIVER:
			editor.putInt(PrefEnum.SHARED_PREFS_SAND_VARIATION.getName(), 33);
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.getName(), "#ff00604a");
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2.getName(), "#ff5c9e7d");
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_SAND.getName(), "#ff806251");
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_SHARKS.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_WHALES.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_JELLYFISH.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_OCTOPUS.getName(), false);

			editor.putInt(PrefEnum.SHARED_PREFS_TROPICAL_FREQ.getName(), 5);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_SEAHORSES.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_CRABS.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_CORAL.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_SUNKEN_SHIP.getName(), false);
			
			editor.putInt(PrefEnum.SHARED_PREFS_ANIMAL_SPEED.getName(), 25);
			editor.putInt(PrefEnum.SHARED_PREFS_BUSYNESS.getName(), 72);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_HATS2.getName(), false);
			break;
		case THE_DEEP:
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.getName(), "#ff002f3c");
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2.getName(), "#ff001d60");
			editor.putString(PrefEnum.SHARED_PREFS_COLOR_SAND.getName(), "#ff242c35");
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_FISH.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_CORAL.getName(), false);
			editor.putBoolean(PrefEnum.SHARED_PREFS_OBJ_HATS2.getName(), false);
			break;
		default:
			break;
		}
		
	}



	@Override
	public String getFileName() {
		return this.mNameFile;
	}

	@Override
	public String getName() {
		// Returns the constant name, such as "CORAL_REEF", not the file-name code.
		return this.name();
	}

	@Override
	public String getDisplayName() {
		return this.mNameDisplay;
	}

	@Override
	public int getVersion() {
		return this.mVersion;
	}

	@Override
	public boolean isPro() {
		return this.mProOnly;
	}

	@Override
	public IDefaultTheme[] getDefaultThemes() {
		// values() yields a new array on each call, so changes to it do not affect the enum.
		return DefaultTheme.values();
	}

	

	/**
	 * Return the Default Theme with the passed name.
	 * @return
	 */
	public static DefaultTheme getTheme(String themeBasename) {
		// Matches on the constant name and is case-sensitive; an unknown or null name returns
		// null, which callers must check before use.
		for(DefaultTheme theme : DefaultTheme.values()) {
			if(theme.getName().equals(themeBasename)) {
				return theme;
			}
		}
		return null;
	}
}
