/*
 * Sends feedback text to feedSuggest and reports only whether the server accepted it. onSuccess
 * carries no data, and onFaild gets the failed head, or null when the request itself failed.
 */
package com.evvolio.qingkele.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsFeedBack {

	public static interface FeedBackLisener {
		public void onSuccess();

		public void onFaild(ParseResponseHead.AccessResult result);
	}
	public static void feedBack(String mysuggest, final FeedBackLisener lsListener) {
		RequestParams params = NetTools.getCommonParams("feedSuggest");
		// The text is sent as a query parameter of a GET request, so it travels inside the request
		// URL.
		params.addParameter("mysuggest", mysuggest);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
				if (ar != null && ar.success) {

					if (lsListener != null) {
						lsListener.onSuccess();
					}

				} else {
					if (lsListener != null) {
						lsListener.onFaild(ar);
					}
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (lsListener != null) {
					lsListener.onFaild(null);
				}

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

}
