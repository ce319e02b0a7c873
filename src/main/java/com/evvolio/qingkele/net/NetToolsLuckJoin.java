/*
 * Asks the server, through the "isinluck" action, about one eid and reports the outcome to a
 * LuckJoinLisener. The xUtils GET runs asynchronously, parseHead's response code decides success,
 * a transport error reports null and a cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsLuckJoin {
	public static void getContent(final String eid,final LuckJoinLisener lsListener) {
		RequestParams params = NetTools.getCommonParams("isinluck");
		params.addParameter("eid",eid);
		x.http().get(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// A null AccessResult marks a network-level failure, while server-side failures
				// below carry the parsed result, so listeners must accept null here.
				if (lsListener != null) {
					lsListener.onFaild(null);
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
				//解析返回值
				if (ar != null && ar.success ) {//请求成功
					if (lsListener != null) {
						// The body is never read beyond its head; success is always reported as
						// status 0.
						lsListener.onSuccess(0);
					}
				} else {//请求失败
					if (lsListener != null) {
						lsListener.onFaild(ar);
					}
				}
			}
			
		});
	}

	
	public interface LuckJoinLisener {
		void onSuccess(int status);
		void onFaild(ParseResponseHead.AccessResult ar);
	}

}
