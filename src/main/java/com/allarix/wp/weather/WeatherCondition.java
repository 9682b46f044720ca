/*
 * Enumerates weather states, each carrying a cloud-cover fraction, a rain intensity, a display
 * name and snow and thunderstorm flags; Rain and Snow also link to their light and heavy variants.
 * Both constructors delegate to init, which also derives drearyPerc and snowyPerc from the given
 * values.
 */
package com.allarix.wp.weather;

public enum WeatherCondition {
	Clear (0.00, 0.00, "Clear", false, false),
	MostlyClear (0.00, 0.00, "Mostly Clear", false, false),
	Sunny (0.00, 0.00, "Sunny", false, false),
	MostlySunny (0.00, 0.00, "Mostly Sunny", false, false),
	ScatteredClouds (0.25, 0.00, "Scattered Clouds", false, false),
	PartlySunny (0.25, 0.00, "Partly Sunny", false, false),
	PartlyCloudy (0.50, 0.00, "Partly Cloudy", false, false),
	HazySunshine (0.50, 0.00, "Hazy Sunshine", false, false),
	IntermittentClouds (0.50, 0.00, "Intermittent Clouds", false, false),
	MostlyCloudy (0.75, 0.00, "Mostly Cloudy", false, false),
	Cloudy (0.75, 0.00, "Cloudy", false, false),
	Overcast (1.00, 0.00, "Overcast", false, false),
	DrearyOvercast (1.00, 0.00, "Dreary (Overcast)", false, false),
	RainLight (1.00, 0.25, "Light Rain", false, false),
	RainHeavy (1.00, 1.00, "Heavy Rain", false, false),
	/**
	 * RainLight and RainHeavy must be declared above Rain, since an enum constant cannot name a
	 * later constant by simple name in its arguments; the same holds for Snow.
	 */
	Rain (1.00, 0.50, "Rain", false, false, RainLight, RainHeavy),
	SnowLight (1.0, 0.25, "Light Snow", true, false),
	SnowHeavy (1.0, 1.00, "Heavy Snow", true, false),
	Snow (1.0, 0.50, "Snow", true, false, SnowLight, SnowHeavy),
	Thunderstorm (1.0, 1.0, "Thunderstorm", false, true),
	ThunderSnow (1.0, 1.0, "Snow Storm", true, true);

	/**
	 * In the declared constants these fractions range from 0.0 to 1.0.
	 */
	public double cloudPerc;
	public double rainPerc;
	public boolean snow;
	public boolean thunderstorm;
	/**
	 * light and heavy stay null for every constant except Rain and Snow.
	 */
	public WeatherCondition light;
	public WeatherCondition heavy;
	public double drearyPerc;
	public double snowyPerc;
	private String displayName;

	WeatherCondition(double _cloudPerc, double _rainPerc, String _displayName, boolean _snow, boolean _thunderstorm)
	{
		init( _cloudPerc, _rainPerc, _displayName, _snow, _thunderstorm, null, null);
	}
	WeatherCondition(double _cloudPerc, double _rainPerc, String _displayName, boolean _snow, boolean _thunderstorm, WeatherCondition _light, WeatherCondition _heavy)
	{
		init( _cloudPerc, _rainPerc, _displayName, _snow, _thunderstorm, _light, _heavy );
	}
	private void init(double _cloudPerc, double _rainPerc, String _displayName, boolean _snow, boolean _thunderstorm, WeatherCondition _light, WeatherCondition _heavy)
	{
		cloudPerc = _cloudPerc;
		rainPerc = _rainPerc;
		displayName = _displayName;
		snow = _snow;
		thunderstorm = _thunderstorm;
		light = _light;
		heavy = _heavy;
		// Snow scales the rain value by a quarter: Snow gives 0.5 × 0.25 = 0.125, SnowHeavy and
		// ThunderSnow give 0.25, while Rain keeps 0.5.
		drearyPerc = snow ? (rainPerc * 0.25) : rainPerc;
		snowyPerc = snow ? 1.0 : 0.0;
	}
	public String getDisplayName()
	{
		return this.displayName;
	}
}
