// Stand-in for the app's own locating helper shipped inside its image loader fork: the phone's last
// known position from Android's LocationManager, named (province, city, district) by Android's Geocoder.
package com.xszj.mba.imageloader.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Locates the phone once, as soon as it is constructed, and reports the result to its listener on
 * the main thread. With no known location it reports 0, 0 and no names, so the caller keeps the
 * city it already has; names the geocoder cannot give are null.
 */
public class MyLocation {

	public interface MyGetLocationListener {
		void getLocation(double lat, double lon, String province, String city, String district);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MyGetLocationListener listener;

	public MyLocation(Context context, MyGetLocationListener listener) {
		this.listener = listener;
		Location location = lastKnownLocation((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		if (location == null) {
			report(0, 0, null);
		} else {
			geocode(new Geocoder(context), location.getLatitude(), location.getLongitude());
		}
	}

	/**
	 * The newest last known location of any provider, or null (also when location access is not
	 * granted).
	 */
	private static Location lastKnownLocation(LocationManager lm) {
		Location best = null;
		try {
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	/**
	 * Looks the names up off the main thread: through the platform's asynchronous lookup where it
	 * exists (API 33+), else on a worker thread.
	 */
	@SuppressWarnings("deprecation")
	private void geocode(final Geocoder geocoder, final double lat, final double lon) {
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocation(lat, lon, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					report(lat, lon, addresses.isEmpty() ? null : addresses.get(0));
				}

				@Override
				public void onError(String errorMessage) {
					report(lat, lon, null);
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(lat, lon, 1);
				} catch (IOException e) {
					// reported without names
				}
				report(lat, lon, addresses == null || addresses.isEmpty() ? null : addresses.get(0));
			}
		}).start();
	}

	private void report(final double lat, final double lon, final Address address) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (address == null) {
					listener.getLocation(lat, lon, null, null, null);
				} else {
					listener.getLocation(lat, lon, address.getAdminArea(), address.getLocality(), address.getSubLocality());
				}
			}
		});
	}
}
