// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelmsg): a message to share, wrapping one
// media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message can carry. */
	public interface IMediaObject {
	}

	private final IMediaObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
