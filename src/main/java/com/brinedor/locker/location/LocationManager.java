/*
 * Process-wide location holder created lazily through getInstance and reset by destroyInstance;
 * loadCachedLocation rebuilds the last cached location from preferences without needing an
 * instance.
 */
package com.brinedor.locker.location;

import android.content.Context;

import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;

import org.json.JSONObject;

public class LocationManager {
	/**
	 * Fetched when the class loads, so the application context must exist before the first use of
	 * this class.
	 */
	private static AppPreferences preferences = AppPreferences
			.getInstance(LockerApplication.getAppContext());
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, thirty minutes.
	 */
	private int refreshIntervalMs = 1000 * 60 * 30;
	private static LocationManager instance = null;
	public static LocationManager getInstance () {
		if (instance == null) {
			synchronized (LocationManager.class) {
				if (instance == null) {
					instance = new LocationManager(LockerApplication.getAppContext());
				}
			}
		}
		return instance;
	}
	/**
	 * Clears lastLocation before dropping the instance; the next getInstance builds a new one.
	 */
	public static void destroyInstance () {
		if (instance != null) {
			instance.lastLocation = null;
			instance = null;
		}
	}
	private LocationCallback callback;
	
	public LocationManager(Context context) {
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}
	
	public CLLocation lastLocation;
	
	/**
	 * Null when nothing is cached under the success tag.
	 */
	public static CLLocation loadCachedLocation() {
		JSONObject jloc = preferences
				.getJson(AppConstants.cacheLocationSuccessTag);
		if (jloc != null) {
			return CLLocation.initWithJsonObject(jloc);
		} else
			return null;
	}

	public void refresh() {
	}
	
	
	public static interface LocationCallback {
	}
}
