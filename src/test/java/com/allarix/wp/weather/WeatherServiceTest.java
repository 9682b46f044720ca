/*
 * Runs WeatherClient under Robolectric against a local WeatherStub server, passing its address
 * through the JVM-wide weather.api.base property, then checks what the client and WeatherService
 * leave in the weather preferences. setUp starts the server and sets the property before building
 * the renderer and client, and pins the scene clock so the next-fetch times can be asserted
 * exactly; tearDown undoes all three. Each test sets a location in the default preferences and
 * then polls with awaitAnswer, which pumps the main looper and calls client.update until the fetch
 * thread counts a result or an error is stored.
 */
package com.allarix.wp.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.allarix.wp.gl.Scene;
import com.allarix.wp.service.MyRenderer;
import com.allarix.wp.stubs.WeatherStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

/**
 * WeatherService with AWProvider against the stand-in weather server; the location comes from
 * the custom location settings through LocManager.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

	/**
	 * Scene clock value in milliseconds; the next fetch is expected one hour after it on success
	 * and 15 minutes after it on an error.
	 */
	private static final long SCENE_TIME = 5000;

	private WeatherStub stub;
	private WeatherClient client;
	private Context app;
	private SharedPreferences weather;

	@Before
	public void setUp() throws Exception {
		stub = WeatherStub.start();
		System.setProperty("weather.api.base", stub.baseUrl());
		app = RuntimeEnvironment.getApplication();
		weather = WeatherService.getWeatherPrefs(app);
		Scene scene = (Scene) ((MyRenderer) MyRenderer.generate(app, false, 0)).getScene();
		// Pinning the clock makes the schedule exact: a success should store 5000 + 3600000 =
		// 3605000 as the next fetch time.
		scene.mCurrentTime = SCENE_TIME;
		client = new WeatherClient(app, scene);
	}

	@After
	public void tearDown() {
		// Each test starts a server on a new free port, so the global property is cleared to keep
		// one test's address out of the next.
		client.shutdown();
		stub.stop();
		System.clearProperty("weather.api.base");
	}

	@Test
	public void fetchStoresTheConditionForTheLocation() throws Exception {
		setLocation("-33.87", "151.21");
		awaitAnswer();

		// The stand-in answers icon 4 for this location's key; AWCondition maps 4 to IntermittentClouds.
		WeatherItem stored = WeatherService.getWeatherFromPrefs(weather);
		assertEquals(WeatherCondition.IntermittentClouds, stored.condition);
		assertEquals(WeatherCondition.IntermittentClouds, client.getLastItem().condition);
		// Observed 5..54 minutes ago, so the hour it lasts ends within the coming hour.
		long now = Instant.now().toEpochMilli();
		assertTrue("expires " + stored.expires, stored.expires > now && stored.expires <= now + 3600000L);
		assertEquals(stored.expires, client.getLastItem().expires);
		assertEquals(WeatherService.WeatherError.None, WeatherService.getErrorState(weather));
		// The next fetch follows the scene clock, not the observation's expiry checked above.
		assertEquals(SCENE_TIME + 3600000L, WeatherService.getNextWeatherFetchTime(weather));

		// The key and name from the geocode answer are stored with the location.
		Loc loc = WeatherService.getLocation(app);
		// The key is the stub's encoding of the rounded coordinates: lat -33.87 gives step -3387 +
		// 9000 = 5613, lon 151.21 gives 15121 + 18000 = 33121, and 5613 * 36001 + 33121 =
		// 202106734.
		assertEquals("-33.870, 151.210 (202106734, Lat -33.87 Lon 151.21)", loc.toDisplayString());
		// The forecast URL is the MobileLink from the stub's current-conditions answer, which is
		// built on its base URL.
		assertTrue(loc.getForecastUrl(), loc.getForecastUrl().startsWith(stub.baseUrl() + "/"));
	}

	@Test
	public void noLocationStoresInvalidLocationWithoutAFetch() {
		// No custom location is set here and awaitAnswer is never called, so the InvalidLocation
		// error and the 15-minute retry must already be in place once the client is constructed.
		assertEquals(WeatherService.WeatherError.InvalidLocation, WeatherService.getErrorState(weather));
		assertEquals(WeatherService.WeatherError.InvalidLocation, client.getLastError());
		assertEquals("Reason: Invalid location", WeatherService.getErrorString(weather));
		assertFalse(weather.contains("PREFS_ITEM_CONDITION"));
		assertEquals(SCENE_TIME + 15 * 60 * 1000L, WeatherService.getNextWeatherFetchTime(weather));
	}

	@Test
	public void unreachableServerStoresFetchFailureAndRetriesSooner() throws Exception {
		// With the server stopped before any location exists, nothing listens on the configured
		// port when the fetch runs.
		stub.stop();
		setLocation("-33.87", "151.21");
		awaitAnswer();

		assertEquals(WeatherService.WeatherError.FetchFailureLocation, WeatherService.getErrorState(weather));
		assertTrue(WeatherService.getErrorString(weather),
				WeatherService.getErrorString(weather).startsWith("No weather for -33.870, 151.210"));
		assertFalse(weather.contains("PREFS_ITEM_CONDITION"));
		// awaitAnswer returned on the stored error, not on a result, and the retry comes after 15
		// minutes instead of an hour.
		assertEquals(0, client.getResultCount());
		assertEquals(SCENE_TIME + 15 * 60 * 1000L, WeatherService.getNextWeatherFetchTime(weather));
	}

	/** Coordinates first with the custom location off, then switched on: one whole location. */
	private void setLocation(String lat, String lon) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("SHARED_PREFS_CUSTOM_LOCATION_LAT", lat)
				.putString("SHARED_PREFS_CUSTOM_LOCATION_LON", lon).commit();
		// Committing the switch only after the coordinates are stored means anything reading the
		// preferences once it turns on finds both coordinates present.
		prefs.edit().putBoolean("SHARED_PREFS_CUSTOM_LOCATION", true).commit();
	}

	/** Waits for the fetch thread's result or stored error, ticking the schedule as frames do. */
	private void awaitAnswer() throws InterruptedException {
		// 750 rounds with a 20 ms sleep give the fetch thread roughly 15 seconds before the test
		// fails.
		for (int i = 0; i < 750; i++) {
			// Running everything queued on the main looper before the checks lets work posted
			// there since the last round take effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (client.getResultCount() > 0
					|| WeatherService.getErrorState(weather) != WeatherService.WeatherError.None) {
				return;
			}
			client.update();
			Thread.sleep(20);
		}
		throw new AssertionError("no answer from the weather thread");
	}
}
