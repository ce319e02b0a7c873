package com.evvolio.qingkele;

import android.content.Context;

public class StringUtil {

	/**
	 * dp to px for the context's screen density, rounded.
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
