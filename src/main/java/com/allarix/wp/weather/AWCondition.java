/*
 * Translates a numeric weather icon code from the conditions feed into a WeatherCondition by
 * direct array lookup, logging the input and the result; AWProvider.getWeatherItem calls it once
 * for each conditions entry it parses.
 */
package com.allarix.wp.weather;

import com.allarix.wp.lib.gl.Logger;

public class AWCondition {
	
	// indexed by AccuWeather weather icon number; unused numbers map to Clear
	static WeatherCondition[] mConditions = new WeatherCondition[] {
		WeatherCondition.Clear,
		WeatherCondition.Sunny,
		WeatherCondition.MostlySunny,
		WeatherCondition.PartlySunny,
		WeatherCondition.IntermittentClouds,
		WeatherCondition.HazySunshine,
		WeatherCondition.MostlyCloudy,
		WeatherCondition.Cloudy,
		WeatherCondition.DrearyOvercast,
		WeatherCondition.Clear,
		WeatherCondition.Clear,
		WeatherCondition.Overcast,
		WeatherCondition.Rain,
		WeatherCondition.Rain,
		WeatherCondition.RainLight,
		WeatherCondition.Thunderstorm,
		WeatherCondition.Thunderstorm,
		WeatherCondition.Thunderstorm,
		WeatherCondition.Rain,
		WeatherCondition.SnowLight,
		WeatherCondition.Snow,
		WeatherCondition.Snow,
		WeatherCondition.Snow,
		WeatherCondition.Snow,
		WeatherCondition.Snow,
		WeatherCondition.Rain,
		WeatherCondition.Rain,
		WeatherCondition.Clear,
		WeatherCondition.Clear,
		WeatherCondition.Snow,
		WeatherCondition.Clear,
		WeatherCondition.Clear,
		WeatherCondition.Clear,
		WeatherCondition.Clear,
		WeatherCondition.MostlyClear,
		WeatherCondition.PartlyCloudy,
		WeatherCondition.IntermittentClouds,
		WeatherCondition.PartlyCloudy,
		WeatherCondition.MostlyCloudy,
		WeatherCondition.RainLight,
		WeatherCondition.Rain,
		WeatherCondition.Thunderstorm,
		WeatherCondition.Thunderstorm,
		WeatherCondition.SnowLight,
		WeatherCondition.Snow,
	};
	
    private static final String TAG = AWCondition.class.getName();
    
    /**
     * Plain indexing with no bounds check: the table holds 45 entries, so valid codes run from 0
     * to 44, e.g. 12 gives Rain and 34 gives MostlyClear. A negative or larger code throws
     * ArrayIndexOutOfBoundsException, which the catch in getWeatherItem turns into a ParseFailure
     * item.
     */
    public static WeatherCondition fromWeatherIconInt(int weatherIconInt)
    {
    	Logger.i(TAG, "AWCondition fromWeatherIconInt");
    	Logger.i(TAG, "  weatherIconInt " + weatherIconInt);
    	WeatherCondition result = mConditions[weatherIconInt];
    	Logger.i(TAG, "  result " + result);
    	return result;
    }

}
