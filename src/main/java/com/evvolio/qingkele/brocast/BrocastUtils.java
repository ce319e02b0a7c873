/*
 * Sends a system broadcast with action PUSH_LUCKY and the given eid as the "eid" extra, for any
 * receiver registered on that action.
 */
package com.evvolio.qingkele.brocast;

import android.content.Context;
import android.content.Intent;

public class BrocastUtils {
	public static String PUSH_LUCKY="PUSH_LUCKY";

	public static void sendPushBrocast(Context contex, String eid) {
		Intent intent = new Intent(PUSH_LUCKY);
		intent.putExtra("eid", eid);
		contex.sendBroadcast(intent);
	}

}
