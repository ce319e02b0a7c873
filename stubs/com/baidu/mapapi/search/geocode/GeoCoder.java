// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search.geocode): reverse geocoding
// through Android's Geocoder, with the result handed to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks up the option's location off the main thread: through the platform's asynchronous
	 * lookup where it exists (API 33+), else on a worker thread.
	 */
	@SuppressWarnings("deprecation")
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
		final double lat = option.location.latitude;
		final double lon = option.location.longitude;
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocation(lat, lon, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					deliver(addresses.isEmpty() ? null : addresses.get(0));
				}

				@Override
				public void onError(String errorMessage) {
					deliver(null);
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
					// delivered as not found
				}
				deliver(addresses == null || addresses.isEmpty() ? null : addresses.get(0));
			}
		}).start();
	}

	/** Drops the listener; results still under way are not delivered. */
	public void destroy() {
		listener = null;
	}

	private void deliver(final Address address) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
				}
			}
		});
	}
}
