package com.evvolio.qingkele;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file.
 */
public class SharePreUtil {

	/** Separate file for values kept by push messages (e.g. "bagcount"). */
	private static final String PUSH_FILE_NAME = "push";

	private SharedPreferences sp;

	public SharePreUtil(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * An instance on the push preferences file.
	 */
	public static SharePreUtil newInstance4Push(Context context) {
		return new SharePreUtil(context, PUSH_FILE_NAME);
	}

	public String getValue(String key, String def) {
		return sp.getString(key, def);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public int getValue(String key, int def) {
		return sp.getInt(key, def);
	}

	public void setValue(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
