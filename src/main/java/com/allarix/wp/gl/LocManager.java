/*
 * Keeps the current location for registered listeners. It combines three sources: one-shot network
 * fixes, a string cached in a private preferences file, and an optional custom location read from
 * the default preferences. The constructor restores the cache, falls back to the last known fix
 * when the restored value is invalid, and starts listening to preference changes and provider
 * on/off broadcasts. The owner must call onUpdate with a time, which requests a network fix every
 * 15 minutes, and must call shutdown to undo the registrations. Fixes pass validity and distance
 * checks in storeLocation, then are cached and sent to listeners through getLoc.
 */
package com.allarix.wp.gl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.weather.Loc;

import java.util.ArrayList;

public class LocManager implements SharedPreferences.OnSharedPreferenceChangeListener{


	private static final String TAG = "LocManager";
	
	//Minimum distance for a new location to replace the stored one
	private double MIN_UPDATE_DISTANCE = 0.010;
	
	/**
	 * This is the gap, in milliseconds, between scheduled fix requests in onUpdate: 15 minutes.
	 */
	private static final long LOC_FETCH_INTERVAL_MS = 15 * 60 * 1000;
	
	private static final String PREFS_LOCATION = "PREFS_LOCATION";
	
	private boolean mNetworkProviderEnabled;
	
	private boolean mCustomLocation;
	private Loc mLoc = new Loc(0,0);
	private Loc mLocCustom = new Loc(0,0);
	
	public static interface LocListener{
		public void onLocUpdate(Loc l);
	}
	
	/**
	 * When providers change, it re-reads whether the network provider is on. If it is on, it tries
	 * the last known fix and asks for a new one. If it is off, it drops the pending request.
	 */
	BroadcastReceiver mProvidersChangedListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNetworkProviderEnabled();
			
			if (getNetworkProviderEnabled()){
				findLastLocIfUnknown();
				requestNetworkLocationUpdates();
			} else {
				disableNetworkLocationUpdates();
			}
			
		}
	};
	
	/**
	 * The listener is one-shot: it unregisters after its first callback, even for a null location,
	 * so each request stores at most one fix.
	 */
	private final LocationListener locationListener = new LocationListener() {

	    public void onLocationChanged(Location location) {
	      Logger.w(TAG, "LOC onLocationChanged");
	      Logger.i(TAG, "LOC   location " + location);
	     if (location != null){
	      	storeLocation((float)location.getLatitude(), (float) location.getLongitude());
	     }
	     Logger.w(TAG, "LOC Disabling network location updates");
	     mLocationManager.removeUpdates(this);
	    }

	    public void onProviderDisabled(String provider){
	    }
	    
	    public void onProviderEnabled(String provider){
	      	
	    }
	    
	    public void onStatusChanged(String provider, int status,
	                                Bundle extras){
	    	
	    }
	};
	
	/**
	 * Listeners notified whenever the current location changes.
	 */
	ArrayList<LocListener> mLocListeners = new ArrayList<LocListener>();

	LocationManager mLocationManager;
	/**
	 * This is compared with the time given to onUpdate. With 5000, a call at 1000 does nothing,
	 * while a call at 6000 requests a fix and sets the next one to 906000.
	 */
	private long mNextFetchTime = 5000;
	
	private SharedPreferences mPrefs;
	private Context mContext;
	SharedPreferences mPrefsLocal;
	
	/**
	 * Built on the main looper. Its looper is passed to requestLocationUpdates, so fixes arrive on
	 * the main thread.
	 */
	private Handler mHandler;
	
	
	public LocManager(Context context){
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mPrefsLocal = context.getSharedPreferences("LOCATION_PREF_FILE", Context.MODE_PRIVATE);
		
		// This runs before the provider state is read and before the cache is restored. At this
		// point the listener list is empty, so its broadcast reaches nobody.
		refreshCustomLocation();
		
		mPrefs.registerOnSharedPreferenceChangeListener(this);
	  
  	  	refreshNetworkProviderEnabled();
  		
  		// Replaces the (0,0) default with whatever was cached, valid or not. The next step checks
  		// validity.
  		mLoc = restoreLocation();
  		
  		findLastLocIfUnknown();
  		
  		//Finds out when location providers are enabled or disabled
    	IntentFilter intentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
		mContext.registerReceiver(mProvidersChangedListener, intentFilter);
		
	}
	
  	public void refreshNetworkProviderEnabled(){
  		mNetworkProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  		Logger.w(TAG, "LOC mNetworkProviderEnabled " + mNetworkProviderEnabled);
  	}
  	
  	public boolean getNetworkProviderEnabled(){
  		return mNetworkProviderEnabled;
  	}
  	
  	/**
  	 * This static form asks the system service directly and touches no instance state.
  	 */
  	public static boolean getNetworkProviderEnabled(Context c){
		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
	}

  	public void findLastLocIfUnknown(){
  		findLastLocIfUnknown(false);
  	}
  	
  	public void findLastLocIfUnknown(boolean force){
  		// force re-reads the last known fix even when mLoc is valid. storeLocation still applies
  		// its validity and distance checks.
  		if (force || !Loc.isValid(mLoc)){
  			
  			Logger.i(TAG, "LOC mLoc invalid, checking last known");
  			float[] locArray = getLastKnownLocation(mLocationManager);
  			
  			if (locArray != null){
  				Logger.i(TAG, "LOC attempting to store lastKnownLocation");
  				storeLocation(locArray[0], locArray[1]);
  			}
  			
  		}

  	}
  	
  	private Loc restoreLocation(){
  		
  		// Returns null when nothing was cached. Either way the value goes to Loc's string
  		// constructor.
  		String prefLoc = mPrefsLocal.getString(PREFS_LOCATION, null);
		
		Logger.i(TAG, "LOC restoreLocation");
		Logger.i(TAG, "LOC  prefLoc " + prefLoc);
		
		Loc loc = new Loc(prefLoc);
		Logger.i(TAG, "LOC  loc " + loc.toDisplayString());
		
		return loc;
	}
  	
  	public void requestNetworkLocationUpdates(){
  		Logger.w(TAG, "LOC requestNetworkLocationUpdates");
  		// Clears any pending registration first, so repeated calls leave at most one active
  		// request.
  		disableNetworkLocationUpdates();
  		
  		if (getNetworkProviderEnabled()){
	    	try{
	    			// Asks for network fixes at least 100 ms and 1 m apart. The one-shot listener
	    			// stops them after the first.
	    			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, locationListener, mHandler.getLooper());
	    			Logger.w(TAG, "LOC Requesting network location updates");
	    		
	    	} catch (Exception e){
	        	Logger.e(TAG, "LOC Couldn't request location updates from network", e);
	        }
  		} else {
  			Logger.e(TAG, "LOC  Couldn't request location update, provider disabled");
  		}
  		
	        
	    }
  	
  	public void disableNetworkLocationUpdates(){
  		mLocationManager.removeUpdates(locationListener);
  	}
  	
	private void storeLocation(float lat, float lon){
		
		Logger.w(TAG, "LOC storeLocation");
		Logger.i(TAG, "LOC   lat " + lat);
		Logger.i(TAG, "LOC   lon " + lon);
		Logger.i(TAG, "LOC   mLoc " + mLoc.toDisplayString());
		
		Loc candidate = new Loc(lat, lon);
		Logger.i(TAG, "LOC   candidate " + candidate.toDisplayString());
		
		boolean isValid = candidate.isValid();
		Logger.i(TAG, "LOC   newLoc.isValid " + isValid);
		
		if (!isValid){
			Logger.i(TAG, "LOC   ignoring location update, invalid");
			return;
		}
		
		// The distance is measured against the current mLoc. While that is still the (0,0)
		// default, any valid fix far from it is accepted.
		double distFrom = candidate.distFrom(mLoc);
		
		if (distFrom < MIN_UPDATE_DISTANCE){
			Logger.i(TAG, "LOC   ignoring location update, too close - " + distFrom);
			return;
		}
		mLoc = candidate;
		
		Logger.i(TAG, "LOC   mLoc = newLoc");
		
		// mLoc is cached before listeners run, so the stored value matches what they are told.
		cacheNewLocation();
		Loc currentLoc = getLoc();
		Logger.i(TAG, "LOC2 LocManager " + this +" storeLocation currentLoc " + (currentLoc != null ? currentLoc.toDisplayString() : null));
		// Listeners receive getLoc(), which is the custom location when that is active. In that
		// case a new network fix does not change what they get.
		broadcastLocUpdate();
		
  }
  	
  	public static float[] getLastKnownLocation(Context context){
  		
  		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
  		return getLastKnownLocation(locationManager);
  	}
  	
	/**
	 * Uses only the network provider. It returns {lat, lon} as floats, or null when there is no
	 * fix.
	 */
	public static float[] getLastKnownLocation(LocationManager lm){
	    	Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	 	    
	     if (loc != null){
	      	float[] ret = new float[2];
	      	ret[0] = (float)loc.getLatitude();
	      	ret[1] = (float)loc.getLongitude();
	      	return ret;
	     }
	    	
	    return null;
	  }

	public void addLocListener(LocListener listener){
		Logger.i(TAG, "LOC   addLocListener " + listener);
		mLocListeners.add(listener);
    	Loc currentLoc = getLoc();
    	Logger.i(TAG, "LOC2 LocManager " + this +" addLocListener currentLoc " + (currentLoc != null ? currentLoc.toDisplayString() : null));
    	// A new listener is told the current location at once instead of waiting for the next
    	// change.
    	broadcastUpdate(listener);
    	
	}
	
	public void removeLocListener(LocListener listener){
		Logger.i(TAG, "LOC   removeLocListener " + listener);
		mLocListeners.remove(listener);
	}
	
	//Notify all listeners at once
	private void broadcastLocUpdate(){
		for (LocListener listener : mLocListeners){
			broadcastUpdate(listener);
    	}
	}
	
	//Notify just one listener, generally because a new one was added
	public void broadcastUpdate(LocListener listener){
		
		Loc currentLoc = getLoc();
		Logger.i(TAG, "LOC2 LocManager " + this +" broadcastUpdate currentLoc " + (currentLoc != null ? currentLoc.toDisplayString() : null));
		listener.onLocUpdate(getLoc());
	}
	
	public Loc getLoc(){
		Loc ret = mLoc;
		
		// The custom location wins only when its flag is on and its coordinates are valid.
		// Otherwise the network or cached location is used.
		if (mCustomLocation && Loc.isValid(mLocCustom)){
			ret = mLocCustom;
		} 
		
		return ret;
	}
	
	/**
	 * Undoes every registration made in the constructor and clears the listener list, so nothing
	 * calls back afterwards.
	 */
	public void shutdown(){
		mLocListeners.clear();
		disableNetworkLocationUpdates();
		mContext.unregisterReceiver(mProvidersChangedListener);
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	public void cacheNewLocation(){
		
		//Location is stored as a string in the local preferences
		mPrefsLocal.edit().putString(PREFS_LOCATION, mLoc.toPrefString()).commit();
			Logger.e(TAG, "LOC stored location " + mLoc.toDisplayString());
		
	}

	public void onUpdate(long curTime) {
		
		if (curTime > mNextFetchTime){
			Logger.w(TAG, "LOC need location update!");
			requestNetworkLocationUpdates();
			// The next fetch is measured from the given time, not from the previous schedule.
			mNextFetchTime = LOC_FETCH_INTERVAL_MS + curTime;
			Logger.i(TAG, "LOC  next fetch in " + ((mNextFetchTime - curTime) * 0.001) + " s");
		}
		
	}
	

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		//Custom location preferences live in the default shared preferences,
		//not in the local location preferences
		if (key != null && key.startsWith("SHARED_PREFS_CUSTOM_LOCATION")){
			Logger.w(TAG, "LOC onSharedPreferenceChanged " + this.hashCode());
			refreshCustomLocation();
		}
	}
	
	public void refreshCustomLocation(){
  //custom location
  		try{
  			mCustomLocation = mPrefs.getBoolean("SHARED_PREFS_CUSTOM_LOCATION", false);
  			// Both coordinates default to "0" when unset and are parsed as floats.
  			float lat = Float.parseFloat(mPrefs.getString("SHARED_PREFS_CUSTOM_LOCATION_LAT", "0"));
  			float lon = Float.parseFloat(mPrefs.getString("SHARED_PREFS_CUSTOM_LOCATION_LON", "0"));	
  			
  			mLocCustom = new Loc(lat, lon);
  			
  			// Turning the custom location off starts a network request right away, so a real fix
  			// replaces it.
  			if (!mCustomLocation) {
  				requestNetworkLocationUpdates();
  			}
  		} catch(Exception e){
  			e.printStackTrace();
  			mCustomLocation = false;
  		}
  		
  		Loc currentLoc = getLoc();
  		Logger.i(TAG, "LOC2 LocManager " + this + " refreshCustomLocation currentLoc " + (currentLoc != null ? getLoc().toDisplayString() : null));
  		// Listeners are notified on every refresh, even when nothing changed.
  		broadcastLocUpdate();
  		
	}
	
}
