package com.evvolio.qingkele.brocast;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.evvolio.qingkele.SharePreUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pushed draw result carries its event id as "eid" in the custom content. Each one counts up
 * "bagcount" for the prize badge and is handed on as a PUSH_LUCKY broadcast.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String eid = "";
		try {
			if (!TextUtils.isEmpty(customContentString)) {
				eid = new JSONObject(customContentString).optString("eid", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(eid)) {
			return;
		}
		SharePreUtil sp = SharePreUtil.newInstance4Push(context);
		sp.setValue("bagcount", sp.getValue("bagcount", 0) + 1);
		BrocastUtils.sendPushBrocast(context, eid);
	}
}
