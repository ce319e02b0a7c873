// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the base of what can be added to a BaiduMap;
// the app subclasses it, so it has a public no-arg constructor and no abstract method.
package com.baidu.mapapi.map;

public class OverlayOptions {

	public OverlayOptions() {
	}
}
