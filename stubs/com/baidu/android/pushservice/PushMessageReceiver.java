// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): the base of the app's push receiver.
// A pushed message arrives as a broadcast ACTION_MESSAGE with the extras below.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	/** The broadcast action of a pushed message (the receiver's intent filter names it). */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** The message text. */
	public static final String EXTRA_MESSAGE = "message";
	/** The message's custom content, a JSON object as a string. */
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	/**
	 * Hands a pushed message to onMessage, once PushManager.startWork has been called.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.started && ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	/** A pushed message arrived. */
	public abstract void onMessage(Context context, String message, String customContentString);
}
