// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker or location icon; the stand-in map
// draws nothing, so it holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
