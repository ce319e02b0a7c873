// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelmsg): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
