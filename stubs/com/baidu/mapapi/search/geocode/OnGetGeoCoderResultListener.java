// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search.geocode): the listener of a
// GeoCoder, called on the main thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
