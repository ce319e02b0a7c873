// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.openapi): the app's link to WeChat (sharing,
// and paying: a billing service).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Registers the app with WeChat; true on success. */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Sends req to WeChat; true when it was sent. */
	boolean sendReq(BaseReq req);

	/** Hands what WeChat sent in intent to handler; true when intent came from WeChat. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
