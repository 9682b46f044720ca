package com.allarix.wp.weather;

public class WeatherItem {
	public WeatherCondition condition;
	public WeatherService.WeatherError error;
	public long expires;

	public WeatherItem(WeatherService.WeatherError error) {
		this.error = error;
	}

	public WeatherItem(WeatherCondition condition, WeatherService.WeatherError error, long expires) {
		this.condition = condition;
		this.error = error;
		this.expires = expires;
	}
}
