// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): how a map shows the user's own location.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	final LocationMode locationMode;
	final boolean showDirection;
	final BitmapDescriptor customMarker;

	/** customMarker may be null for the default icon. */
	public MyLocationConfiguration(LocationMode locationMode, boolean showDirection, BitmapDescriptor customMarker) {
		this.locationMode = locationMode;
		this.showDirection = showDirection;
		this.customMarker = customMarker;
	}
}
