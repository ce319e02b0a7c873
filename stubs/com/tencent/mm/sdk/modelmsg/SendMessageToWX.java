// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelmsg): sharing a message to WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		/** A chat. */
		public static final int WXSceneSession = 0;
		/** The moments timeline. */
		public static final int WXSceneTimeline = 1;

		/** This stand-in's request type of a shared message. */
		private static final int TYPE = 1;

		public WXMediaMessage message;
		/** WXSceneSession or WXSceneTimeline. */
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
