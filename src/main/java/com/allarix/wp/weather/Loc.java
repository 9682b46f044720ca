/*
 * Holds a point's latitude and longitude plus the geocode key, localized name and forecast link
 * that AWProvider fills in, and round-trips all five through a pipe-delimited string for storage.
 * A zero latitude or longitude marks a location invalid, which is also what failed parsing leaves
 * behind. It also formats coordinates for URLs and display and measures straight-line distance
 * between points.
 */
package com.allarix.wp.weather;

import android.text.TextUtils;

import com.allarix.wp.lib.gl.Logger;

import java.util.Locale;

public class Loc {
    float lat;
    float lon;
    public String geocodeKey = null;
    private String localizedName;
    private String forecastUrl;
    
    public Loc(float latIn, float lonIn) {
        lat = latIn;
        lon = lonIn;
    }
    /**
     * Expects the toPrefString layout. A short string fails on a missing part and resets lat and
     * lon to zero, e.g. "1.5|2.5" parses both coordinates, throws at parts[2] and ends invalid;
     * fields read before the failure stay set.
     */
    public Loc(String s)
    {
        if (!TextUtils.isEmpty(s))
        {
        	try
        	{
        		// The pipe is escaped because split takes a regular expression.
        		String[] parts = s.split("\\|");
        		lat = Float.parseFloat(parts[0]);
        		lon = Float.parseFloat(parts[1]);
        		geocodeKey = parts[2];
        		localizedName = parts[3];
        		// The text "null" is checked because toPrefString writes a null field that way
        		// through %s.
        		if (TextUtils.isEmpty(localizedName) || localizedName.equals("null"))
        		{
        			localizedName = null;
        		}
        		forecastUrl = parts[4];
        		if (TextUtils.isEmpty(forecastUrl) || forecastUrl.equals("null"))
        		{
        			forecastUrl = null;
        		}
        	}
        	catch (Exception e)
        	{
        		Logger.e("WeatherService", "Failed to get coords", e);
        		lat = 0.0f;
        		lon = 0.0f;
        	}
        }
        else
        {
    		lat = 0.0f;
    		lon = 0.0f;
        }
    }
    public static boolean isValid(Loc loc) {
    	return (loc != null) && loc.isValid();
    }
    public boolean isValid() {
    	// A point exactly on the equator or prime meridian is treated as invalid too.
    	return ((lat != 0.0f) && (lon != 0.0f));
    }
    
    public String toPrefString()
    {
    	return String.format(Locale.US, "%.5f|%.5f|%s|%s|%s", lat, lon, geocodeKey, localizedName, forecastUrl);
    }
    public String toDisplayString()
    {
    	String result = String.format(Locale.US, "%.3f, %.3f", lat, lon);
    	
    	// e.g. lat 40.7128, lon -74.006, key "K" and no name give "40.713, -74.006 (K)".
    	boolean bHasKey = !this.isLocFieldEmpty(this.geocodeKey);
    	boolean bHasName = !this.isLocFieldEmpty(this.localizedName);
    	if (bHasKey || bHasName)
    	{
    		result += " (";
    		if (bHasKey)
    		{
    			result += this.geocodeKey;
    		}
    		if (bHasKey && bHasName)
    		{
    			result += ", ";
    		}
    		if (bHasName)
    		{
    			result += this.localizedName;
    		}
    		result += ")";
    	}
    	
    	return result;
    }
    
    public boolean isLocFieldEmpty( String field )
    {
        return field == null || field.length() == 0 || field.equals("null");
    }
    
	public String getLatString() {
		return String.format(Locale.US, "%.5f", lat);
	}
	public String getLonString() {
		return String.format(Locale.US, "%.5f", lon);
	}
	public void setGeocode(String geocodeKeyString) {
		geocodeKey = geocodeKeyString;
	}
	public void setLocalizedName(String localizedNameString) {
		localizedName = localizedNameString;
	}
	public void setForecastUrl(String forecastUrlString)
	{
		forecastUrl = forecastUrlString;
	}
	public String getForecastUrl()
	{
		return forecastUrl;
	}
	public float getLat() {
		return lat;
	}
	/**
	 * Plain Euclidean distance in degrees, not a great-circle distance, e.g. (0,0) to (3,4) gives
	 * 5.0.
	 */
	public double distFrom(Loc loc2) {

	    //The square root of the sum of the squares of the legs of a right triangle
	    //is equal to the hypotenuse

	    //get the difference between the values (legs)
	    double aDouble = this.lat - loc2.lat;
	    double bDouble = this.lon - loc2.lon;
	    
	    //square both sides: multiply each number times itself
	    double aDoubleSquared = Math.pow(aDouble,2);
	    double bDoubleSquared = Math.pow(bDouble,2);
	    
	    double sumOfSquares = aDoubleSquared + bDoubleSquared;
	    
	    double hypotenuse = Math.sqrt(sumOfSquares);
	    
	    return hypotenuse;
	}
}
