// Stand-in for the Baidu map SDK (com.baidu.mapapi): its start-up; it only keeps the application
// context, which the stand-in's GeoCoder geocodes with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The application context given to initialize (for the stand-in's GeoCoder). */
	public static Context getContext() {
		return context;
	}
}
