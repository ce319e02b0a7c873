// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelpay): a payment request for a prepaid
// order (a billing service; nothing is ever paid here).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	/** This stand-in's request type of a payment. */
	private static final int TYPE = 2;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return TYPE;
	}
}
