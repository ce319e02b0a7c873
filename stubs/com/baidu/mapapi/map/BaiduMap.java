// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map a MapView holds. It draws nothing;
// it keeps the markers, the my-location layer's state and the map status, and calls the listeners.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		/** Returns true when the click was handled. */
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	MapStatus mapStatus = new MapStatus(null, 0);
	private OnMapStatusChangeListener onMapStatusChangeListener;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	/** Shows or hides the user's own location. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Moves the map to the update's status (at once) and tells the status listener. */
	public void animateMapStatus(MapStatusUpdate update) {
		OnMapStatusChangeListener listener = onMapStatusChangeListener;
		if (listener != null) {
			listener.onMapStatusChangeStart(mapStatus);
		}
		mapStatus = update.status;
		if (listener != null) {
			listener.onMapStatusChange(mapStatus);
			listener.onMapStatusChangeFinish(mapStatus);
		}
	}

	/** Adds a marker for MarkerOptions and returns it; other options add nothing and give null. */
	public Marker addOverlay(OverlayOptions options) {
		if (!(options instanceof MarkerOptions)) {
			return null;
		}
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	/** The markers added so far (for a host that stands in for the user looking at the map). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/**
	 * Taps marker: hands it to the marker click listener and returns what it answers (false
	 * without one). For a host that stands in for the user's finger.
	 */
	public boolean performMarkerClick(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}
}
