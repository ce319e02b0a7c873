// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelbase): the base of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Set by the sender to match the answer to its request. */
	public String transaction;

	/** What kind of request this is. */
	public abstract int getType();
}
