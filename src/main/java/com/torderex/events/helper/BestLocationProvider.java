package com.torderex.events.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Asks the GPS and/or the network provider for location updates and hands each fix to a
 * 'BestLocationListener'. A provider that sends nothing within the update timeout is reported
 * through onLocationUpdateTimeoutExceeded.
 */
public class BestLocationProvider {

	public enum LocationType {
		GPS, NETWORK
	}

	private LocationManager locationManager;
	private boolean useGPS, useNetwork;
	private long updateTimeout, minTime, maxLastKnownAge;
	private float minDistance;
	private BestLocationListener listener;
	private Handler handler = new Handler();
	private ArrayList<TypedListener> listeners = new ArrayList<TypedListener>();

	/**
	 * @param updateTimeout ms a provider may stay silent before its timeout is reported
	 * @param minTime ms between updates, as LocationManager takes it
	 * @param minDistance metres between updates, as LocationManager takes it
	 * @param maxLastKnownAge a last known fix younger than this many ms is handed on at once, not
	 *            fresh; 0 waits for a new fix
	 */
	public BestLocationProvider(Context context, boolean useGPS, boolean useNetwork, long updateTimeout, long minTime, float minDistance, long maxLastKnownAge) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.useGPS = useGPS;
		this.useNetwork = useNetwork;
		this.updateTimeout = updateTimeout;
		this.minTime = minTime;
		this.minDistance = minDistance;
		this.maxLastKnownAge = maxLastKnownAge;
	}

	public void startLocationUpdatesWithListener(BestLocationListener listener) {
		this.listener = listener;
		if (useGPS)
			start(LocationManager.GPS_PROVIDER, LocationType.GPS);
		if (useNetwork)
			start(LocationManager.NETWORK_PROVIDER, LocationType.NETWORK);
	}

	private void start(String provider, LocationType type) {
		if (locationManager.getProvider(provider) == null)
			return;
		TypedListener typedListener = new TypedListener(type);
		listeners.add(typedListener);
		handler.postDelayed(typedListener, updateTimeout);
		locationManager.requestLocationUpdates(provider, minTime, minDistance, typedListener);
		Location last = locationManager.getLastKnownLocation(provider);
		if (last != null && System.currentTimeMillis() - last.getTime() < maxLastKnownAge)
			listener.onLocationUpdate(last, type, false);
	}

	public void stopLocationUpdates() {
		for (TypedListener typedListener : listeners) {
			handler.removeCallbacks(typedListener);
			locationManager.removeUpdates(typedListener);
		}
		listeners.clear();
	}

	/**
	 * Listens to one provider; run() fires when its update timeout passes.
	 */
	private class TypedListener implements LocationListener, Runnable {
		private LocationType type;

		TypedListener(LocationType type) {
			this.type = type;
		}

		@Override
		public void run() {
			listener.onLocationUpdateTimeoutExceeded(type);
		}

		@Override
		public void onLocationChanged(Location location) {
			handler.removeCallbacks(this);
			handler.postDelayed(this, updateTimeout);
			listener.onLocationUpdate(location, type, true);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
