// Stand-in for the Baidu map SDK (com.baidu.mapapi): its version, which the app only logs.
package com.baidu.mapapi;

public class VersionInfo {

	private VersionInfo() {
	}

	public static String getApiVersion() {
		return "stand-in";
	}
}
