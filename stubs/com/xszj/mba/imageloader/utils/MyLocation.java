// Stand-in for the app's own locating helper shipped inside its image loader fork: the phone's last
// known position from Android's LocationManager, named (province, city, district) by the map SDK's GeoCoder.
package com.xszj.mba.imageloader.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * Locates the phone once, as soon as it is constructed, and reports the result to its listener on
 * the main thread. With no known location it reports 0, 0 and no names, so the caller keeps the
 * city it already has; names the geocoder cannot give are null.
 */
public class MyLocation {

	public interface MyGetLocationListener {
		void getLocation(double lat, double lon, String province, String city, String district);
	}

	private final MyGetLocationListener listener;

	public MyLocation(Context context, final MyGetLocationListener listener) {
		this.listener = listener;
		Location location = lastKnownLocation((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		if (location == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.getLocation(0, 0, null, null, null);
				}
			});
		} else {
			name(location.getLatitude(), location.getLongitude());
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

	/** Names the position through the map SDK's reverse geocoding, which answers on the main thread. */
	private void name(final double lat, final double lon) {
		GeoCoder coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				ReverseGeoCodeResult.AddressComponent a = result.getAddressDetail();
				if (a == null) {
					listener.getLocation(lat, lon, null, null, null);
				} else {
					listener.getLocation(lat, lon, a.province, a.city, a.district);
				}
			}
		});
		coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lon)));
	}
}
