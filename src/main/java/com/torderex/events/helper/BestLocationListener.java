package com.torderex.events.helper;

import android.location.Location;
import android.os.Bundle;

/**
 * A listener that is used by 'BestLocationProvider'.  
 */
public abstract class BestLocationListener
{
	/**
	 * @see LocationListener.onProviderDisabled(String provider)
	 */
	public abstract void onProviderDisabled(String provider);

	/**
	 * @see LocationListener.onProviderEnabled(String provider)
	 */
	public abstract void onProviderEnabled(String provider);

	/**
	 * @see LocationListener.onStatusChanged(String provider, int status, Bundle extras)
	 */
	public abstract void onStatusChanged(String provider, int status, Bundle extras);
	
	/**
	 * A method that will be called by 'BestLocationProvider' to update the location
	 *  
	 * @param location this is the location the provider retrieved
	 * @param type this is the type of the location
	 * @param isFresh whether the location is considered fresh
	 */
	public abstract void onLocationUpdate(Location location, BestLocationProvider.LocationType type, boolean isFresh);
	
	/**
	 * A method called by 'BestLocationProvider' when allowed update time has exceeded for the given LocationType
	 * 
	 * @param type this is the type of the location expired 
	 */
	public abstract void onLocationUpdateTimeoutExceeded(BestLocationProvider.LocationType type);
}
