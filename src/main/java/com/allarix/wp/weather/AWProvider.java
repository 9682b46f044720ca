/*
 * Fetches current weather for a Loc from the AccuWeather web API in two HTTP round trips and wraps
 * the outcome in a WeatherItem. getWeatherItem first runs grabGeocode, which stores the returned
 * location key and localized name on the Loc; getQueryString then builds the conditions URL from
 * that stored key, so the order matters. Both requests go through JSONParser, which returns the
 * body or null. The Loc is shared mutable state and also receives the forecast link.
 */
package com.allarix.wp.weather;

import com.allarix.wp.lib.gl.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AWProvider {
	
	private static final String API_DOMAIN = "api";
	
	private static final String WEATHER_API_KEY = "YOUR_API_KEY";
	
	// keys for JSON fields
    private static final String TAG_WEATHER_ICON = "WeatherIcon";
    private static final String TAG_WEATHER_TEXT = "WeatherText";
    private static final String TAG_EPOCH_TIME = "EpochTime";
    private static final String TAG_GEOCODE_KEY = "Key";
    private static final String TAG_LOCALIZED_NAME = "LocalizedName";
    private static final String TAG_FORECAST_URL = "MobileLink";
    
    /**
     * One hour in milliseconds (60 × 60 × 1000), added to the observation time to get a
     * WeatherItem's expiry.
     */
    public static final long FORECAST_INTERVAL = 3600000L;
    public static final int FORECAST_REFRESH_COUNT = 1; // this value times FORECAST_INTERVAL is how often we grab a new forecast

    private static final String TAG = AWProvider.class.getName();
	
    /**
     * The base URL can be overridden with the weather.api.base system property. Coordinates go in
     * with five decimals joined by %2C, the URL-encoded comma, e.g. 40.7128 and -74.006 give
     * q=40.71280%2C-74.00600; the key is masked only in the log.
     */
    public String getGeocodeUrl(Loc loc)
    {
    	String query = System.getProperty("weather.api.base", "http://" + API_DOMAIN + ".accuweather.com") + "/locations/v1/cities/geoposition/search.json?q=";
		query += loc.getLatString();
		query += "%2C";
		query += loc.getLonString();
    	query += "&apikey=" + WEATHER_API_KEY;
		Logger.i(TAG, "query " + query.replace(WEATHER_API_KEY, "***"));
		return query;
    }
	
    public String getQueryString(Loc loc)
    {
    	String locCode = loc.geocodeKey;
    	
    	String query = System.getProperty("weather.api.base", "http://" + API_DOMAIN + ".accuweather.com") + "/currentconditions/v1/";
		query += locCode;

		query += ".json?apikey=";
		query += WEATHER_API_KEY;
    	
		Logger.i(TAG, "query " + query.replace(WEATHER_API_KEY, "***"));
		return query;
    }
	
	/**
	 * A null Loc gives InvalidLocation, a failed geocode step gives FetchFailureLocation, and any
	 * exception in the conditions step gives ParseFailure. An empty conditions array skips the
	 * loop, so null is returned and the Loc's forecast URL is set to null.
	 */
	public WeatherItem getWeatherItem(Loc loc) {
		WeatherItem result = null;
		
        try
        {
    		if (loc == null)
    		{
    			Logger.w(TAG, "no location, returning null list");
    			result = new WeatherItem(WeatherService.WeatherError.InvalidLocation);
    		}
    		else
    		{
    			if (!grabGeocode(loc))
    			{
        			Logger.w(TAG, "couldn't grab geocode for location " + loc.toDisplayString());
        			result = new WeatherItem(WeatherService.WeatherError.FetchFailureLocation);
    			}
    			else
    			{
    				String query = this.getQueryString(loc);

    				JSONParser jp = new JSONParser();
    				// getJson returns null when the request fails; parsing that null throws, and
    				// the catch below reports it as ParseFailure.
    				String json = jp.getJson(query);
    				JSONArray weatherArray = new JSONArray(json);
    				
    				String fullForecastUrl = null;
    				
		            // Each element replaces result, so the last entry's condition and expiry are
		            // returned.
		            for (int i = 0; i < weatherArray.length(); i++)
		            {
		            	JSONObject currentCondition = (JSONObject) weatherArray.get(i);
		            	
		            	String currentConditionString = currentCondition.getString(TAG_WEATHER_TEXT);
		            	Logger.i(TAG, "  conditionString " + currentConditionString);
		            	
		            	int currentWeatherInt = currentCondition.getInt(TAG_WEATHER_ICON);
		            	Logger.i(TAG, "  weatherIconInt " + currentWeatherInt);
		            	
		            	long epochInt = currentCondition.getInt(TAG_EPOCH_TIME);
		            	Logger.i(TAG, "  epochInt " + epochInt);
		            	
		            	// Only the first element's MobileLink is kept, with a partner parameter
		            	// appended.
		            	if (fullForecastUrl == null)
		            	{
			            	String forecastUrl = currentCondition.getString(TAG_FORECAST_URL);
		            		fullForecastUrl = forecastUrl + "&partner=PARTNER_ID";
			            	Logger.i(TAG, "  forecastUrlString " + fullForecastUrl);
		            	}
		            	
		            	// Seconds to milliseconds, e.g. 1,500,000,000 s becomes 1,500,000,000,000
		            	// ms, and the expiry then adds FORECAST_INTERVAL for 1,500,003,600,000.
		            	long currentTime = epochInt * 1000L;
		            	
		            	WeatherCondition currentWeather = AWCondition.fromWeatherIconInt(currentWeatherInt);

		            	long expiryTime = currentTime + FORECAST_INTERVAL;
		            	result = new WeatherItem(currentWeather, WeatherService.WeatherError.None, expiryTime);
		            }
		            loc.setForecastUrl(fullForecastUrl);
    			}
    		}        	
        }
        catch (Exception e)
		{
			// Missing JSON fields, a non-array body or an icon code outside the AWCondition table
			// all end here.
			Logger.w(TAG, "parse error", e);
			result = new WeatherItem(WeatherService.WeatherError.ParseFailure);
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the body parses as a JSON object holding both Key and LocalizedName;
	 * both are read before either setter runs, so on failure the Loc keeps its previous values.
	 */
	private boolean grabGeocode(Loc loc) {
		boolean result = false;
        try
        {
			String query = this.getGeocodeUrl(loc);

			JSONParser jp = new JSONParser();
			String json = jp.getJson(query);
			JSONObject geocodeObject = new JSONObject(json);
        	
        	String geocodeKeyString = geocodeObject.getString(TAG_GEOCODE_KEY);
        	String localizedNameString = geocodeObject.getString(TAG_LOCALIZED_NAME);
	    	Logger.i(TAG, "  geocodeKeyString " + geocodeKeyString);
	    	Logger.i(TAG, "  localizedNameString " + localizedNameString);
	    	loc.setGeocode(geocodeKeyString);
	    	loc.setLocalizedName(localizedNameString);
	    	
	    	result = true;
        }
        catch (Exception e)
		{
			Logger.w(TAG, "parse error", e);
			result = false;
		}
		
		return result;
	}
    
    /**
     * A non-numeric time throws NumberFormatException to the caller. Minutes drop out by integer
     * division, e.g. "0930" parses to 930, hour 9, formatted "09", giving date + "T09:00:00+0".
     */
    public String getFormattedTimeString(String date, String time) {
    	// time is HHmm; only the hour is kept
    	int timeInt = Integer.parseInt(time);
    	int hourInt = timeInt / 100;
    	
    	// output is <date>T<HH>:00:00+0 (+0 is the timezone as a number)
    	
    	String hourString = String.format(Locale.US, "%02d", hourInt);
    	
    	String result = date + "T" + hourString + ":00:00+0";
    	Logger.i(TAG, "getFormattedTimeString result " + result);
    	
    	return result;
    }
    
    /**
     * With FORECAST_REFRESH_COUNT at 1 both branches return 3,600,000 ms; raising the count
     * lengthens only the main-forecast interval.
     */
    public static long getNextFetchInterval(boolean bMainForecastFetch) {
    	if (bMainForecastFetch)
    	{
    		return FORECAST_INTERVAL * FORECAST_REFRESH_COUNT;
    	}
    	else
    	{
    		return FORECAST_INTERVAL;
    	}
    }

    static class JSONParser {
	
		JSONParser() {
		}
	
		/**
		 * Returns the body with line terminators removed, since readLine strips them and lines are
		 * appended directly, or null if either the request or the read fails.
		 */
		public String getJson(String query) {
			String result = null;
			InputStream is;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			// Making HTTP request
			try {
			    HttpGet httpGet = new HttpGet(query);
	
			    HttpResponse httpResponse = httpClient.execute(httpGet);
			    HttpEntity httpEntity = httpResponse.getEntity();
			    is = httpEntity.getContent();              
			} catch (Exception e) {
				Logger.e(TAG, "Error", e);
				// The finally below covers only the read block, so the client is shut down here
				// before the early return.
				httpClient.getConnectionManager().shutdown();
				return result;
			}
	
			try {
			    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null) {
			    	sb.append(line);
				    Logger.i(TAG, "JSON " + line);
			    }
			    is.close();
			    result = sb.toString();
			} catch (Exception e) {
				Logger.e(TAG, "Error", e);
			} finally {
				// Closes the connection under the response stream too when the read fails.
				httpClient.getConnectionManager().shutdown();
			}
	
			return result;
		}
    }

}
