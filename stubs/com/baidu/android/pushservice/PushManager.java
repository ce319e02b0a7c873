// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): starting the push service. There is
// no push server here; it only remembers that it was started, which lets PushMessageReceiver deliver.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	static boolean started;

	private PushManager() {
	}

	/** Starts receiving pushes for apiKey; loginType and the context are not used here. */
	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}
}
