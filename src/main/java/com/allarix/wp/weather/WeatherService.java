/*
 * Decides when weather is due, fetches it on a background thread for the current location (or
 * picks a random condition), and stores the result, the error state and the fetch times in a
 * private SharedPreferences file that the static getters read back. getWeather compares the
 * scene's current time with the next fetch time. When a fetch is due and the location is valid, it
 * starts at most one WeatherThread, which reports through broadcastWeather or setErrorState and
 * then schedules the next fetch. A refresh zeroes the next fetch time and is triggered by a
 * location update, by another component bumping the refresh counter key in the same prefs file, or
 * by a version bump at construction. The constructor registers both listeners, and shutdown
 * removes them.
 */
package com.allarix.wp.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.allarix.wp.gl.LocManager;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.SceneBase;

import java.util.Random;

public class WeatherService implements LocManager.LocListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * When this is greater than the stored version, construction wipes the whole prefs file. For
     * example, a stored 10 is cleared, 11 is written and a refresh follows.
     */
    private static final int WEATHER_VERSION = 11;
    private static final String TAG = WeatherService.class.getSimpleName();

    private static final String PREFS_WEATHER_VERSION = "PREFS_WEATHER_VERSION";
    private static final String PREFS_WEATHER_ERROR = "PREFS_WEATHER_ERROR";
    private static final String PREFS_WEATHER_ERROR_STRING = "PREFS_WEATHER_ERROR_STRING";
    private static final String PREFS_ITEM_CONDITION = "PREFS_ITEM_CONDITION";
    private static final String PREFS_ITEM_EXPIRES = "PREFS_ITEM_EXPIRES";
    private static final String PREFS_LAST_FETCH_TIME = "PREFS_LAST_FETCH_TIME_v2";
    private static final String PREFS_NEXT_FETCH_TIME = "PREFS_NEXT_FETCH_TIME_v2";
    private static final String PREFS_LOCATION = "PREFS_LOCATION";

    /**
     * The value under this key is only a counter; any change to it makes each registered instance
     * refresh in onSharedPreferenceChanged.
     */
    private static final String REFRESH_KEY = "REFRESH_KEY";

    private WeatherResultsListener mResultsListener;
    private SceneBase mScene;

    /**
     * Both times use the scene's clock. A next fetch time of 0 makes getWeather's difference
     * non-positive, so the fetch is due at once.
     */
    long mLastWeatherFetchTime = 0;
    long mNextWeatherFetchTime = 0;

    Loc mLoc = new Loc(0, 0);

    boolean mRandomWeather = false;

    private Random mRand = new Random();

    /**
     * Set while a fetch runs and cleared by the thread as its last step; getWeather starts no
     * second thread while it is set.
     */
    private Thread mWeatherThread;

    // Counts refresh requests, so a fetch thread can tell that one came while it ran.
    private volatile int mRefreshCount;

    /**
     * The latest state passed to setErrorState, also written to prefs as its enum name and display
     * text.
     */
    private WeatherError mError = WeatherError.None;

    public enum WeatherError {
        None("None"),
        Unknown("Unspecified error"),
        InvalidLocation("Invalid location"),
        FetchFailureLocation("Network failure"),
        ParseFailure("Parse failure");

        public String display;

        WeatherError(String d)
        {
            display = d;
        }
    }

    /**
     * Throttles getWeather's diagnostic logging: after a log it is set to 120, so the next 120
     * calls skip it and the 121st logs again.
     */
    private int logCount;

    SharedPreferences mPrefs;

    /**
     * Returned by the static time getters when no time has been stored.
     */
    public static final int FETCH_TIME_INVALID = -1;

    private LocManager mLocManager;

    /**
     * The listener and scene are assigned before handleLegacyCrap, because the refresh it may
     * trigger calls setErrorState and getCurrentTime.
     */
    public WeatherService(WeatherResultsListener iResultsListener, SceneBase iScene, Context iContext, LocManager lm)
    {
        mResultsListener = iResultsListener;
        mScene = iScene;

        mPrefs = getWeatherPrefs(iContext);
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        handleLegacyCrap();

        mLocManager = lm;
        mLocManager.addLocListener(this);
    }

    /**
     * Only undoes the two registrations; a fetch thread already running is not interrupted.
     */
    public void shutdown()
    {
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mLocManager.removeLocListener(this);
    }

    private void handleLegacyCrap()
    {
        // The default of 0 makes a first run always count as older than WEATHER_VERSION.
        Integer lastVersion = mPrefs.getInt(PREFS_WEATHER_VERSION, 0);

        if(WEATHER_VERSION > lastVersion)
        {
            //clear everything
            SharedPreferences.Editor sped = mPrefs.edit();
            // Android applies clear before the puts in the same editor, so the version survives.
            // The synchronous commit stores it before the refresh starts.
            sped.clear();

            sped.putInt(PREFS_WEATHER_VERSION, WEATHER_VERSION);
            sped.commit();

            requestRefreshInternal();
        }
    }

    /**
     * Static so code holding only a Context can trigger a refresh. The counter goes up (3 becomes
     * 4, say) so the stored value really changes and the change listeners fire.
     */
    public static void requestRefresh(Context c)
    {
        SharedPreferences prefs = getWeatherPrefs(c);
        Integer key = prefs.getInt(REFRESH_KEY, 0);
        key++;

        prefs.edit().putInt(REFRESH_KEY, key).apply();
    }

    /**
     * Zeroing the next fetch time forces getWeather to act now. Bumping the counter lets a fetch
     * thread that is already running see that this request arrived.
     */
    public void requestRefreshInternal()
    {
        clearErrorState();
        mRefreshCount++;

        mNextWeatherFetchTime = 0;

        Logger.i(TAG, "LOC2 WeatherService " + this + " requestRefreshInternal currentLoc " + (mLoc != null ? mLoc.toDisplayString() : null));
        getWeather();
    }

    public static long getLastWeatherFetchTime(SharedPreferences iPrefs)
    {
        return iPrefs.getLong(PREFS_LAST_FETCH_TIME, FETCH_TIME_INVALID);
    }

    public static long getNextWeatherFetchTime(SharedPreferences iPrefs)
    {
        return iPrefs.getLong(PREFS_NEXT_FETCH_TIME, FETCH_TIME_INVALID);
    }

    public static SharedPreferences getWeatherPrefs(Context iContext)
    {
        return iContext.getSharedPreferences("WEATHER_PREF_FILE", Context.MODE_PRIVATE);
    }

    /**
     * Fetches only when diff = next - now is zero or less; for example, next 1000 and now 1500
     * give -500, so a refresh is needed.
     */
    public void getWeather()
    {
        long currentTime = getCurrentTime();
        long diff = mNextWeatherFetchTime - currentTime;

        if(logCount-- <= 0)
        {
            logCount = 60 * 2;
            Logger.w(TAG, "getWeather");
            Logger.i(TAG, "  getCurrentTime " + currentTime);
            Logger.i(TAG, "  mLastWeatherFetchTime " + mLastWeatherFetchTime);
            Logger.i(TAG, "  mNextWeatherFetchTime " + mNextWeatherFetchTime);
            // Treats the difference as milliseconds: 90000 * 0.001 / 60 gives 1.5 minutes.
            Logger.i(TAG, "  time till next refresh " + (diff * 0.001 / 60 ) + "m");
        }

        if(diff <= 0)
        {
            Logger.w(TAG, "getWeather");
            Logger.i(TAG, "   need forecast refresh!");
            Logger.i(TAG, "   mRandomWeather " + mRandomWeather);

            if(mRandomWeather)
            {
                doRandomWeather();
            }
            else
            {
                Logger.i(TAG, "LOC     currentLoc " + this + " " + (mLoc != null ? mLoc.toDisplayString() : null));

                if(!Loc.isValid(mLoc))
                {
                    Logger.w(TAG, "no location, can't fetch weather");
                    // With no location, the failure interval still schedules a retry (15 minutes
                    // at millisecond time) instead of retrying on every call.
                    setAndSaveFetchTimes(false, false);
                    setErrorState(WeatherError.InvalidLocation);
                }
                else
                {
                    // A request arriving while a fetch runs is skipped here; the counter bump
                    // makes that thread leave the next fetch due at once.
                    if(mWeatherThread != null)
                    {
                        Logger.i(TAG, "  weather thread currently running, skipping");
                    }
                    else
                    {
                        Logger.i(TAG, "LOC2 WeatherService " + this + " getWeather currentLoc " + (mLoc != null ? mLoc.toDisplayString() : null));

                        mWeatherThread = new WeatherThread();
                        mWeatherThread.start();
                    }
                }
            }
        }
    }

    private void doRandomWeather()
    {
        Logger.w(TAG, "doRandomWeather");

        WeatherCondition[] conditions = WeatherCondition.values();
        // Uniform pick over every WeatherCondition constant.
        WeatherCondition c = conditions[mRand.nextInt(conditions.length)];
        Logger.i(TAG, "  condition " + c);

        setAndSaveFetchTimes(true, true);

        WeatherItem wi = new WeatherItem(c, WeatherError.None, mNextWeatherFetchTime);
        broadcastWeather(wi);
    }

    class WeatherThread extends Thread
    {
        /**
         * Snapshot taken when getWeather constructs the thread, compared with the live counter
         * after the fetch.
         */
        private final int mRefreshes = mRefreshCount;

        @Override
        public void run()
        {
            Logger.w(TAG, "WeatherThread");

            boolean valid = false;
            WeatherItem result = null;
            try
            {
                result = getWeatherItem();
                Logger.i(TAG, "  result " + result);
                valid = result.error == WeatherError.None;
            }
            catch (Exception e)
            {
                Logger.w(TAG, "error", e);
            }

            Logger.i(TAG, "  valid? " + valid);

            // A success uses the provider's interval, and any failure waits 15 minutes.
            setAndSaveFetchTimes(valid, false);
            // A refresh asked for while this fetch ran, for a new location say, stays due at once.
            if(mRefreshes != mRefreshCount)
            {
                mNextWeatherFetchTime = 0;
            }

            if(valid)
            {
                broadcastWeather(result);
                clearErrorState();
            }
            else
            {
                // The result is null only if getWeatherItem itself threw; otherwise it carries the
                // provider's error.
                WeatherError e = result != null
                        ? result.error
                        : WeatherError.Unknown;

                setErrorState(e);

                Logger.i(TAG, "  failure getting weather list");
            }

            // Cleared last, after scheduling and reporting, so getWeather can start the next
            // thread.
            mWeatherThread = null;
        }

        private WeatherItem getWeatherItem()
        {
            Logger.w(TAG, "getWeatherItem");

            WeatherItem result = null;
            try
            {
                AWProvider w = new AWProvider();
                result = w.getWeatherItem(mLoc);

                // The location is cached and saved only when the provider call returns without
                // throwing.
                mLocManager.cacheNewLocation();
                storeLocation();
            }
            catch (Exception e)
            {
                Logger.e(TAG, e);
                result = null;
            }

            if(result == null)
            {
                // Placeholder with the Unknown error and expiry 0, so run treats it as a failure
                // instead of handling null.
                result = new WeatherItem(WeatherCondition.PartlyCloudy, WeatherError.Unknown, 0);
                Logger.i(TAG, "  error, returning " + result);
            }

            return result;
        }
    }

    public void broadcastWeather(WeatherItem iWeatherUpdate)
    {
        Logger.w(TAG, "broadcastWeather");
        Logger.i(TAG, "  wi " + iWeatherUpdate);

        // Prefs are written before the listener hears, so readers of getWeatherFromPrefs see the
        // same item. For real fetches the listener runs on the fetch thread.
        storeWeatherInPrefs(iWeatherUpdate);

        mResultsListener.onWeatherResult(iWeatherUpdate);
    }

    /**
     * Callbacks may arrive on the caller's thread or on WeatherThread.
     */
    interface WeatherResultsListener
    {
        void onWeatherResult(WeatherItem iWeatherItem);
        void onWeatherError(WeatherError iError);
    }

    /*************
     * Timing
     **************/
    public int getRandomInterval()
    {
        final int a = 60 * 1000;
        // a + nextInt(4a) gives 60000 to 299999, since nextInt excludes its bound.
        int interval = a + mRand.nextInt(a * 4); //between 60000 and 300000 milliseconds
        Logger.i(TAG, "  randomgetRandomIntervalinterval " + interval);
        return interval;
    }

    public void updateLocation()
    {

    }

    public void updateTime()
    {
        getWeather();
    }

    private long getCurrentTime()
    {
        return mScene.mCurrentTime;
    }

    /******************
     * Diagnostics
     ******************/
    public void clearErrorState()
    {
        setErrorState(WeatherError.None);
    }

    /**
     * For example, InvalidLocation with an invalid location gives "Reason: Invalid location"; with
     * a valid one it gets the prefix "No weather for " plus the location.
     */
    public void setErrorState(WeatherError iError)
    {
        Logger.w(TAG, "setErrorState");

        mError = iError;
        Logger.i(TAG, "  mError " + mError);

        String errString = "";

        if(iError == WeatherError.None)
        {
            errString = iError.display;
        }
        else
        {
            boolean validLocation = Loc.isValid(mLoc);

            if(validLocation)
            {
                String locString = mLoc.toDisplayString();
                Logger.i(TAG, "  locString " + locString);

                errString = "No weather for " + locString + ".  ";
            }

            errString += "Reason: " + iError.display;
        }

        Logger.i(TAG, "  errorMessage " + errString);

        // The listener gets only the enum; the built message goes to prefs for static readers.
        mResultsListener.onWeatherError(mError);

        SharedPreferences.Editor sped = mPrefs.edit();
        sped.putString(PREFS_WEATHER_ERROR, iError.name());
        sped.putString(PREFS_WEATHER_ERROR_STRING, errString);
        sped.commit();
    }

    public static WeatherError getErrorState(SharedPreferences iPrefs)
    {
        // Unknown is the default when nothing is stored, such as right after the version wipe.
        return WeatherError.valueOf(iPrefs.getString(PREFS_WEATHER_ERROR, WeatherError.Unknown.name()));
    }

    public static String getErrorString(SharedPreferences iPrefs)
    {
        return iPrefs.getString(PREFS_WEATHER_ERROR_STRING, null);
    }

    /********************
     * Storage
     ********************/
    private void storeWeatherInPrefs(WeatherItem iWeatherItem)
    {
        SharedPreferences.Editor sped = mPrefs.edit();

        String condition = iWeatherItem.condition.name();
        long expires = iWeatherItem.expires;

        sped.putString(PREFS_ITEM_CONDITION, condition);
        sped.putLong(PREFS_ITEM_EXPIRES, expires);

        Logger.i(TAG, "  stored " + condition + " " + expires);

        sped.commit();
    }

    public static WeatherItem getWeatherFromPrefs(SharedPreferences iPrefs)
    {
        // Falls back to Clear and expiry 0 when no item has been stored.
        String conditionString = iPrefs.getString(PREFS_ITEM_CONDITION, WeatherCondition.Clear.name());
        WeatherCondition c = Enum.valueOf(WeatherCondition.class, conditionString);

        long expires = iPrefs.getLong(PREFS_ITEM_EXPIRES, 0l);

        WeatherItem item = new WeatherItem(c, WeatherError.None, expires);
        Logger.i(TAG, "  restored " + conditionString + " " + expires);

        return item;
    }

    /*********************
     * Refreshing
     *********************/
    private void setAndSaveFetchTimes(boolean success, boolean random)
    {
        // Random mode always uses 1 to 5 minutes; otherwise success asks the provider and failure
        // uses 15 minutes.
        long interval = 0;

        if(!random)
        {
            if(success)
            {
                interval = AWProvider.getNextFetchInterval(success);
            }
            else
            {
                interval = 15 * 60 * 1000;
            }
        }
        else
        {
            interval = getRandomInterval();
        }

        mLastWeatherFetchTime = getCurrentTime();
        // For example, now 1,000,000 with a failure gives 1,000,000 + 900,000 = 1,900,000.
        mNextWeatherFetchTime = mLastWeatherFetchTime + interval;

        SharedPreferences.Editor sped = mPrefs.edit();
        sped.putLong(PREFS_LAST_FETCH_TIME, mLastWeatherFetchTime);
        sped.putLong(PREFS_NEXT_FETCH_TIME, mNextWeatherFetchTime);

        sped.commit();

        Logger.i(TAG, "  store setAndSaveFetchTimes success " + success);
        Logger.i(TAG, "  store mLastWeatherFetchTime " + mLastWeatherFetchTime);
        Logger.i(TAG, "  store mNextWeatherFetchTime " + mNextWeatherFetchTime);
    }

    public void setRandomWeather(boolean iRandomWeather)
    {
        mRandomWeather = iRandomWeather;
    }

    /*****************
     * Location
     * ***************/
    @Override
    public void onLocUpdate(Loc iLoc)
    {
        Logger.i(TAG, "LOC   onLocUpdate");
        mLoc = iLoc;
        Logger.i(TAG, "LOC2 WeatherService " + this + " onLocUpdate currentLoc " + (mLoc != null ? mLoc.toDisplayString() : null));
        // The new location is persisted before the refresh, so static readers see it even if the
        // fetch fails.
        storeLocation();

        requestRefreshInternal();
    }

    public WeatherError getWeatherError()
    {
        return mError;
    }

    public static boolean getNetworkProviderEnabled(Context iContext)
    {
        return LocManager.getNetworkProviderEnabled(iContext);
    }

    private void storeLocation()
    {
        // A synchronous commit, so getLocation in another component reads the value just written.
        mPrefs.edit().putString(PREFS_LOCATION, mLoc.toPrefString()).commit();
        Logger.e(TAG, "LOC stored location " + mLoc.toDisplayString());
    }

    public static Loc getLocation(Context iContext)
    {
        SharedPreferences prefs = getWeatherPrefs(iContext);
        String prefLoc = prefs.getString(PREFS_LOCATION, null);
        Logger.i(TAG, "LOC restoreLocation");
        Logger.i(TAG, "LOC  prefLoc " + prefLoc);

        Loc loc = new Loc(prefLoc);

        Logger.i(TAG, "LOC  loc " + loc.toDisplayString());
        return loc;
    }

    /*************************************
     * Preferences
     * ***********************************/
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key can be null, which isEmpty catches before equals is called.
        if(!TextUtils.isEmpty(key) && key.equals(REFRESH_KEY))
        {
            requestRefreshInternal();
        }
    }
}
