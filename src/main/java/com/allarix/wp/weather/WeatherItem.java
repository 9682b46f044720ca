/*
 * Holds one weather answer as three public, mutable fields and prints them in toString. The
 * one-argument constructor leaves condition null and expires 0.
 */
package com.allarix.wp.weather;

/**
 * One weather answer: the condition, the error (None when it is good) and when it expires in
 * milliseconds (for a fetched answer, the observation time plus an hour).
 */
public class WeatherItem {
	public WeatherCondition condition;
	public WeatherService.WeatherError error;
	/**
	 * An absolute time in milliseconds, or 0 when it was never set.
	 */
	public long expires;

	/** A failed answer: no condition, no expiry. */
	public WeatherItem(WeatherService.WeatherError error) {
		this.error = error;
	}

	public WeatherItem(WeatherCondition condition, WeatherService.WeatherError error, long expires) {
		this.condition = condition;
		this.error = error;
		this.expires = expires;
	}

	@Override
	public String toString() {
		return "WeatherItem{condition=" + condition + ", error=" + error + ", expires=" + expires + "}";
	}
}
