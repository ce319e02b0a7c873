// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search.geocode): the result of a forward
// geocode; the stand-in GeoCoder never makes one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	GeoCodeResult() {
	}
}
