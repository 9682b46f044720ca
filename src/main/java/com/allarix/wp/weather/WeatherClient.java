/*
 * Creates its own LocManager and then a WeatherService that is given that manager, a scene and
 * this object as the listener. The constructor therefore starts the first fetch. Callbacks store
 * the last item, the last error and a count in volatile fields, so a value written on the fetch
 * thread can be seen by whichever thread calls the getters. update moves the service's schedule on
 * by one tick, and shutdown stops the service and then the location manager.
 */
package com.allarix.wp.weather;

import android.content.Context;

import com.allarix.wp.gl.LocManager;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.SceneBase;

/**
 * The caller that WeatherService needs: it hands the service a scene for the clock, its own
 * LocManager for the location and itself as the results listener, and keeps the last result and
 * error it was told. The service calls back on its fetch thread as well as on the caller's.
 */
public class WeatherClient implements WeatherService.WeatherResultsListener {

	private static final String TAG = WeatherClient.class.getSimpleName();

	private final LocManager mLocManager;
	private final WeatherService mService;

	/**
	 * Volatile because the service calls back on its fetch thread as well as on the caller's
	 * thread.
	 */
	private volatile WeatherItem mLastItem;
	private volatile WeatherService.WeatherError mLastError;
	private volatile int mResultCount;

	/** Builds the service; it tries a fetch at once for the location the LocManager knows. */
	public WeatherClient(Context context, SceneBase scene) {
		// Has to be assigned before the service is built, since the service's constructor already
		// fetches for this manager's location.
		mLocManager = new LocManager(context);
		mService = new WeatherService(this, scene, context, mLocManager);
	}

	@Override
	public void onWeatherResult(WeatherItem iWeatherItem) {
		Logger.i(TAG, "onWeatherResult " + iWeatherItem);
		// A new result does not clear mLastError; the error state is tracked separately, through
		// onWeatherError.
		mLastItem = iWeatherItem;
		mResultCount++;
	}

	@Override
	public void onWeatherError(WeatherService.WeatherError iError) {
		Logger.i(TAG, "onWeatherError " + iError);
		mLastError = iError;
	}

	/** The last result, or null before the first. */
	public WeatherItem getLastItem() {
		return mLastItem;
	}

	/** The last error state the service reported (None after a good fetch), or null before any. */
	public WeatherService.WeatherError getLastError() {
		return mLastError;
	}

	/** How many results have arrived so far. */
	public int getResultCount() {
		return mResultCount;
	}

	/** The location the service fetches for, with the key and name the last fetch gave it. */
	public Loc getLoc() {
		return mLocManager.getLoc();
	}

	/** One tick of the schedule, as a frame would give it: fetches when one is due. */
	public void update() {
		mService.updateTime();
	}

	public void shutdown() {
		// The service is stopped first, then the LocManager it was given.
		mService.shutdown();
		mLocManager.shutdown();
	}
}
