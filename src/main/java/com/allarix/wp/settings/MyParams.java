package com.allarix.wp.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import java.util.HashMap;

/**
 * Holds the wallpaper settings read from the shared preferences.
 */
public class MyParams extends IParams{
	public static final int PRECIP_TYPE_RAIN = 0;		// precipitation type is either rain or snow
	public static final int PRECIP_TYPE_SNOW = 1;

	public static final int TIME_TYPE_SYNC = 0;
	public static final int TIME_TYPE_FIXED = 1;
	public static final int TIME_TYPE_FAKE = 2;

	public float scrollSpeed = 0.5f;
	public float timeOfDay = 0.5f;
	public int timeType = TIME_TYPE_SYNC;
	
	public int precipType = PRECIP_TYPE_RAIN;

	public float hillsHeight = 0.25f;	// read from the sand height
	public float waterHeight = 0.1f;
	public float ampHeight = 0.6f;		// read from the sand variation
	public float cloudHeight = 0.37f;
	
	public float numMountainsFront = 0.5f;
	public float numMountainsBack = 0.5f;
	public float numTrees = 0.5f;
	public float numClouds = 0.5f;
	public float numStars = 0.5f;
	public float numSailboats = 0.5f;
	public float numDolphins = 0.3f;
	public float numCars = 0.5f;
	public float numBirds = 0.5f;
	public float numBalloons = 0.5f;
	public float numBuildings;
	public boolean objMoon = false;
	public boolean objStars = false;
	public boolean objClouds = false;
	public boolean objSun = false;
	public boolean objTreesLeafy = false;
	public boolean objTreesPalm = false;
	public boolean objTreesEvergreen = false;
	public boolean objMountainsFront = false;
	public boolean objMountainsBack = false;
	public boolean objLakes = false;
	public boolean objSailboats = false;
	public boolean objDolphins = false;
	public boolean objBirds = false;
	public boolean objBalloons = false;
	public boolean objCars = false;
	public boolean objRoad = false;
	public boolean objRain = false;
	public boolean objLightning = false;
	public boolean objRainDarkens = false;
	public boolean objRainbow = false;
	public boolean objRainbowNight = false;
	public boolean liveWeather = true;
	public boolean randomWeather = false;
	public boolean dynamicWeather = false;
	public boolean showSign = true;
	public boolean objFallColors = true;
	public boolean treeLights = false;
	public boolean objSanta = false;
	public boolean objSantaAfam;
	public boolean objCupid = false;
	public boolean treeShadows = true;
	public float rainAmount = 1f;

	public boolean objBuildings = false;
	public boolean objHouses = false;
	
	public boolean bigCityMode = false;
	public boolean nightBirds = false;
	public boolean scrollBackground = false;
	public boolean gradualSunrise = false;
	public boolean directionChangeOnSwipe = false;
	public float swipeDirSensitivity = 0.25f;
	public boolean directionRandomLong = false;
	
	public boolean weatherPromptDecisionMade = false;
	
	public boolean objMoonHw = true;
	public boolean objBatsForBirds = true;
	public boolean objTrunkHw = true;
	public boolean objBuildingLightsHw = true;
	public boolean objPumpkins = true;
	public boolean objTurkey = true;
	public boolean objLep = true;
	public boolean objCloverClouds = true;
	public boolean objHeartClouds = true;
	public boolean objBunny = true;
	
	public boolean objNormalCars = true;
	public boolean objPoliceCars = true;
	public boolean objFireTrucks = true;
	public boolean objTaxis = true;
	public float taxiScaler = 0.1f;
	
	public float objectSpeed;			// adjustable by user
	public float objectBusyness;
	public float tropicalFreq = 1.0f;
	public boolean onlyPolice = false;
	public boolean onlyFire = false;
	public boolean bothEmv = false;
	public boolean noEmv = false;
	
	/**
	 * Keyed by PrefEnum. update fills it only from colour prefs (type 2), and boolMap only from
	 * boolean prefs (type 3).
	 */
	HashMap<PrefEnum, ColorScale> colorMap = new HashMap<PrefEnum, ColorScale>();
	HashMap<PrefEnum, Boolean> boolMap = new HashMap<PrefEnum, Boolean>();
	public static final String SHARED_PREFS_COLOR_NONE = null;

	public double[] mFreqs;


	/**
	 * Called when shared preferences are changed.
	 * This stores these preferences in MEMORY (since it needs to be accessed a lot)
	 */
	@Override
	public boolean update(Context context, SharedPreferences prefs, String keyChanged, boolean bRestart) {
		boolean bChange = false;
		
		scrollBackground = true;			// always enabled
		
		/* the following are all treated as percentages */
		
		this.objectSpeed = Util.getInt(prefs, PrefEnum.SHARED_PREFS_ANIMAL_SPEED) * 0.01f;

		this.objectBusyness = Util.getInt(prefs, PrefEnum.SHARED_PREFS_BUSYNESS) * 0.01f;
		this.scrollSpeed = Util.getInt(prefs, PrefEnum.SHARED_PREFS_SCROLL_SPEED) * 0.01f;
		this.timeOfDay = Util.getInt(prefs, PrefEnum.SHARED_PREFS_TIME_OF_DAY) * 0.01f;
		this.hillsHeight = Util.getInt(prefs, PrefEnum.SHARED_PREFS_SAND_HEIGHT) * 0.01f;
		this.ampHeight = Util.getInt(prefs, PrefEnum.SHARED_PREFS_SAND_VARIATION) * 0.01f;
		// Stored as a string, "0" by default, and read as 0-2 to match the TIME_TYPE_ constants.
		this.timeType = Util.getIntFromString(prefs, PrefEnum.SHARED_PREFS_TIME_TYPE);
		this.tropicalFreq = Util.getInt(prefs, PrefEnum.SHARED_PREFS_TROPICAL_FREQ) * 0.01f;
		
		// create parameters corresponding to each possible EMV type to avoid lots of calculations...
		this.onlyPolice = objPoliceCars && !objFireTrucks;
		this.onlyFire = !objPoliceCars && objFireTrucks;
		this.bothEmv = objPoliceCars && objFireTrucks;
		this.noEmv = !objPoliceCars && !objFireTrucks;
		
		this.taxiScaler = (objBuildings && bigCityMode) ? 0.5f : 0.1f;			// making this much more commonplace when we are also in big city mode
		
		getSlideShowPrefs(prefs);			// reads the slideshow preferences.
		
		/* loop through all the PrefEnums.  for Colors, store them in the hashmap for quick/random access */
		PrefEnum[] arPrefs = PrefEnum.values();
		// The maps are rebuilt on every call, so values from an earlier call never linger.
		colorMap.clear();
		boolMap.clear();				// bool map pushes values into a boolean map for faster access instead going direct to the prefs
	
		for(PrefEnum pref : arPrefs) {
			
			// first, see if the key being saved is one that would trigger a refresh.  lots o combos, just or them all together.
			if(pref.name().equals(keyChanged)) {
				bChange |= pref.getTriggerRefresh();
			}
			
			// is the color type, add to the dictionary
			if(pref.type == 2) {
				// objRainDarkens is passed along, but getColor does not use it.
				addToColorMap(prefs, pref, this.objRainDarkens);
			}
			
			// is bool type, add to bool map.
			if(pref.type == 3) {
				Boolean val = Util.getBool(prefs, pref);
				boolMap.put(pref, val);
			}
		}
		
		return bChange;
	}


	/**
	 * Add the passed color to the color map.
	 * @param pref
	 */
	private void addToColorMap(SharedPreferences prefs, PrefEnum pref, boolean bCheckForRain) {
		colorMap.put(pref, getColor(prefs, pref, bCheckForRain));
	}

	
	/**
	 * Returns the color of the specified pref.  
	 * @param colorPref
	 * @param bCheckForRain	currently unused.
	 * @return
	 */
	private ColorScale getColor(SharedPreferences prefs, PrefEnum colorPref, boolean bCheckForRain) {
		String colorString = "#FFFF00";		// yellow fallback if the preference can't be read
		
		// Also falls back to yellow when getString throws, for example when the key holds a value
		// that is not a string.
		try {
			colorString = prefs.getString(colorPref.name(), colorPref.defString);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return new ColorScale(colorString);
	}
	
	public ColorScale getColorScale(PrefEnum prefEnum) {
		ColorScale scale = colorMap.get(prefEnum);
		if(scale == null) {	// fall back to the default color if it isn't in the map
			scale = new ColorScale(prefEnum.getDefString());
		}
		return scale;
	}

	/**
	 * Unknown prefs, and calls made before update, return false rather than the pref's defBool.
	 */
	public boolean getBoolean(PrefEnum prefBool) {
		Boolean boolFromMap = boolMap.get(prefBool);
		if(boolFromMap == null) {
			boolFromMap = false;		// default to false (if the bool doesn't exist in the dictionary).
		}
		return boolFromMap;
	}

	
}
