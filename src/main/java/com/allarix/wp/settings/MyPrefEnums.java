/*
 * Defines one PrefEnum constant per stored preference, each carrying a display label, a type code,
 * defaults, a slider range and behavior flags. Storage keys are the constant names returned by
 * getName, not the label in the name field. The constants are built first, and then the static
 * block sets darkenByRain and saveWithTheme on a few of them. MyParams.update walks every
 * constant, caching colors and booleans by type and using triggerRefresh to decide whether a
 * changed key needs a refresh.
 */
package com.allarix.wp.settings;

import com.allarix.wp.lib.gl.JokoEnum;

/**
 * Stores enum objects corresponding to preferences.
 * 
 */
public class MyPrefEnums {
	
	 public enum PrefEnum implements JokoEnum.IJokoPref{
		 
		/**
		 * The arguments run: label, type, default int, default string, default bool, min, max,
		 * pro, triggerRefresh, randomizable, disableable, checkedByDefault. Here a slider defaults
		 * to 30 of 0 to 100, which MyParams.update turns into a hillsHeight of 0.30.
		 */
		SHARED_PREFS_SAND_HEIGHT("Sand Height", 0, 30, "", false, 0, 100, false, true, true, false, true),
		SHARED_PREFS_SAND_VARIATION("Sand Variation", 0, 50, "", false, 0, 100, false, true, true, false, true),
		/**
		 * Color entries keep their default in the string argument, which MyParams falls back to
		 * when the color is absent from its map.
		 */
		SHARED_PREFS_COLOR_WATER_HIGH2("Water High", 2, 999, "#ff005e60", false, 0, 100, false, true, true, false, false),
		SHARED_PREFS_COLOR_WATER_LOW2("Water Low", 2, 999, "#ff00cdfb", false, 0, 100, false, true, true, false, false),
		SHARED_PREFS_COLOR_SAND("Sand Color", 2, 999, "#ffd4cf85", false, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_SHARKS("Sharks", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_WHALES("Whales", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_JELLYFISH("Jellyfish", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_OCTOPUS("Octopus", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_TURTLES("Turtles", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_FISH("Fish", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_TROPICAL_FREQ("Tropical Fish", 0, 75, "", false, 1, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_SEAHORSES("Seahorses", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_CRABS("Crabs", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_CORAL("Coral", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_SEAWEED("Seaweed", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_SUNKEN_SHIP("Sunken Ship", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_TREASURE_CHEST("Treasure Chest", 3, 999, "", true, 0, 100, false, true, true, false, false),
		/**
		 * Stored as a string; its 0 to 2 range matches MyParams' TIME_TYPE_SYNC, FIXED and FAKE,
		 * and the default "0" is SYNC.
		 */
		SHARED_PREFS_TIME_TYPE("Time Type", 1, 999, "0", false, 0, 2, false, true, true, false, false),
		/**
		 * This is the only entry with triggerRefresh off, so a change to it alone makes
		 * MyParams.update return false.
		 */
		SHARED_PREFS_SCROLL_SPEED("Scroll Speed", 0, 8, "", false, 1, 100, false, false, true, false, false),
		SHARED_PREFS_TIME_OF_DAY("Time of Day", 0, 50, "", false, 0, 100, false, true, true, false, false),
		SHARED_PREFS_SWIPE_SCROLL("Swipe Scroll", 3, 999, "", true, 0, 100, false, true, true, false, false),
		SHARED_PREFS_ANIMAL_SPEED("Overall Animal Speed", 0, 50, "", false, 1, 100, false, true, true, false, false),
		SHARED_PREFS_BUSYNESS("Busyness", 0, 50, "", false, 1, 100, false, true, true, false, false),
		/**
		 * Unlike the other object toggles, this one defaults to off.
		 */
		SHARED_PREFS_OBJ_HATS2("Holiday Hats", 3, 999, "", false, 0, 100, false, true, true, false, false),
		SHARED_PREFS_OBJ_BUBBLES("Bubbles", 3, 999, "", true, 0, 100, false, true, true, false, false),

;
	    
	    /**
	     * Holds the display label, while getName returns the constant name instead.
	     */
	    public String name = "";
	    public int type;				// 0 == int (slider), 1 = string , 2 = color, 3 = boolean.
	    public int defInt;
	    public String defString = "";
	    public boolean defBool = false;
	    public int min;
	    public int max;
	    public boolean pro = false;
	    /**
	     * MyParams.update ORs this in for the constant whose name equals the changed key.
	     */
	    public boolean triggerRefresh = false;
	    public boolean randomizable = false;
	    public boolean disableable = false;		// determines if the object can be disabled with a checkbox.
	    public boolean darkenByRain = false;		// determines if the color should be darken based on rain setting.
	    public boolean saveWithTheme = true;		// if this value should be saved with a theme.
	    public boolean checkedByDefault = false;
	    /**
	     * Leaves darkenByRain and saveWithTheme at their initializers, false and true; the static
	     * block below changes them.
	     */
	    private PrefEnum(String s, int type, int defInt, String defString, boolean defBool, int min, int max, boolean pro, boolean triggerRefresh, boolean randomize, boolean disableable, boolean checkedByDefault){
	        this.name = s;
	        this.type = type;
	        this.defInt = defInt;
	        this.defString = defString;
	        this.defBool = defBool;
	        this.min = min;
	        this.max = max;
	        this.pro = pro;
	        this.triggerRefresh = triggerRefresh;
	        this.randomizable = randomize; 
	        this.disableable = disableable;
	        this.checkedByDefault = checkedByDefault;
	    }
	    
	    static {
	    	// Enum constants are constructed before this block runs, so every constant exists when
	    	// it adjusts them.
	    	SHARED_PREFS_COLOR_WATER_HIGH2.darkenByRain = true;
	    	SHARED_PREFS_COLOR_WATER_LOW2.darkenByRain = true;
	    	SHARED_PREFS_COLOR_SAND.darkenByRain = true;
	    	SHARED_PREFS_SCROLL_SPEED.saveWithTheme = false;
	    	SHARED_PREFS_SWIPE_SCROLL.saveWithTheme = false;
	    	SHARED_PREFS_OBJ_BUBBLES.saveWithTheme = false;
	    }
	    

	    
	    
	    public String getDisplayName() {
	    	return name;
	    }
	    /**
	     * Returns the constant name, such as "SHARED_PREFS_SAND_HEIGHT", which DefaultTheme uses
	     * as the preference key.
	     */
	    public String getName() {
	    	return this.name();
	    }
	    public int getType() {
	    	return type;
	    }

	    public int getDefInt() {
	    	return defInt;
	    }
	    public String getDefString() {
	    	return defString;
	    }
	    public boolean getDefBool() {
	    	return defBool;
	    }
	    public int getMin() {
	    	return min;
	    }
	    public int getMax() {
	    	return max;
	    }
	    public boolean getPro() {
	    	return pro;
	    }
	    public boolean getRandomizable() {
	    	return randomizable;
	    }
	    public boolean getDisableable() {
	    	return disableable;
	    }
	    public boolean isCheckedByDefault() {
	    	return checkedByDefault;
	    }
	    
	    public boolean getTriggerRefresh() {
	    	return this.triggerRefresh;
	    }
	    
		public boolean isDarkenedByRain() {
			return darkenByRain;
		}
		
		public boolean getSaveWithTheme() {
			return this.saveWithTheme;
		}
		
		/**
		 * This hook and the two that follow return false for every constant.
		 */
		public boolean isThemeRandomize() {
			return false;
		}

		@Override
		public boolean isThemeKeepColors() {
			return false;
		}

		@Override
		public boolean isThemeRandomTextures() {
			return false;
		}
	}
}
