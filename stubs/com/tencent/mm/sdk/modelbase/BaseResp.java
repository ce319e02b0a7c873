// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelbase): the base of WeChat's answers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 when the request succeeded. */
	public int errCode;
}
