package com.talterel.greekandroidapps.Tools;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The best fix is kept in static fields shared by every instance, so the static getters need no
 * receiver reference.
 */
public class GPSReceiver implements LocationListener {

	private static Location currentLocation = null;

	private static double currentLatitude = 0;

	private static double currentLongtitude = 0;
	private static float currentAccuracy = 0;

	/**
	 * Seeds the fields once from the network provider's last known fix. If there is none, they
	 * stay 0 and the getters report "NULL".
	 */
	public GPSReceiver(final LocationManager locationManager) {
		// getLastKnowLocation for a single time in the first moment we need it
		final Location l = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (l != null) {
			currentLocation = l;
			currentLatitude = l.getLatitude();
			currentLongtitude = l.getLongitude();
			currentAccuracy = l.getAccuracy();
		}
	}

	/**
	 * Degrees times 1E6, truncated to int: 37.975432 becomes "37975432". A latitude of exactly 0
	 * cannot be told apart from no fix and also gives "NULL".
	 */
	public static String getCurrentLat() {
		if (currentLatitude == 0)
			return "NULL";
		else
			return String.valueOf((int) (currentLatitude * 1E6));
	}

	public static String getCurrentLng() {
		if (currentLongtitude == 0)
			return "NULL";
		else
			return String.valueOf((int) (currentLongtitude * 1E6));
	}

	public static String getCurrentAcc() {
		if (currentAccuracy == 0)
			return "NULL";
		else
			return String.valueOf(currentAccuracy);
	}

	/**
	 * Returns 100000 when no accuracy is stored, so a missing fix never compares as the most
	 * precise one.
	 */
	public static float getAccuracyNumeric() {
		if (currentAccuracy == 0)
			return 100000;
		else
			return currentAccuracy;
	}

	public void onLocationChanged(final Location loc) {
		StaticTools.Log("onLocationChanged " + loc.getAccuracy());
		// Only a fix accepted by isBetterLocation replaces the stored one, and all four fields are
		// updated together.
		if (loc != null)
			if (this.isBetterLocation(loc, currentLocation)) {
				currentLatitude = loc.getLatitude();
				currentLongtitude = loc.getLongitude();
				currentAccuracy = loc.getAccuracy();
				currentLocation = loc;
			}
	}

	public void onProviderDisabled(final String provider) {
		StaticTools.Log("onProviderDisabled", provider);
	}

	public void onProviderEnabled(final String provider) {
		StaticTools.Log("onProviderEnabled", provider);
	}

	public void onStatusChanged(final String provider,
			@SuppressWarnings("unused") final int status,
			@SuppressWarnings("unused") final Bundle extras) {
		StaticTools.Log("onStatusChanged", provider);
	}

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected boolean isBetterLocation(final Location location,
			final Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		} else {
			// Check whether the new location fix is newer or older
			final long timeDelta = location.getTime()
					- currentBestLocation.getTime();
			// Example: stored fix at 0 ms, new fix at 150000 ms gives a delta above 120000, so the
			// new fix wins whatever its accuracy.
			final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			final boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use
			// the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				return true;
				// If the new location is more than two minutes older, it must be
				// worse
			} else if (isSignificantlyOlder) {
				return false;
			} else {
				// Check whether the new location fix is more or less accurate
				final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				final boolean isLessAccurate = accuracyDelta > 0;
				final boolean isMoreAccurate = accuracyDelta < 0;
				// Example: 250 m against a stored 30 m gives 220, which rejects even a newer fix
				// from the same provider.
				final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				final boolean isFromSameProvider = isSameProvider(
						location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					return true;
				} else if (isNewer && !isLessAccurate) {
					return true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(final String provider1, final String provider2) {
		if (provider1 == null)
			return provider2 == null;
		return provider1.equals(provider2);
	}
}
