package com.evvolio.qingkele;

import android.util.Log;

/**
 * Logging under one fixed tag.
 */
public class MyLog {

	private static final String TAG = "QKApp";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
