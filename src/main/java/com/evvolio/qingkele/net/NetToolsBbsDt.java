/*
 * Wraps two xUtils GET calls keyed by a bbs id. Both build their parameters from
 * NetTools.getCommonParams with an action name. One call fetches a detail and reports to a
 * listener. The other sends a report and ignores every outcome.
 */
package com.evvolio.qingkele.net;

import com.evvolio.qingkele.model.BbsdtModel;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsBbsDt {
	public static interface BbsLisener {
		public void onSuccess(BbsdtModel detail);

		public void onFaild(ParseResponseHead.AccessResult result);
	}

	/**
	 * 晒单详情. The detail handed over is null when its "content" cannot be parsed.
	 */
	public static void getBbsDtActions(String bid, final BbsLisener lsListener) {
		// bid goes out as a parameter of the GET, next to the common parameters for the
		// getBbsDetail action.
		RequestParams params = NetTools.getCommonParams("getBbsDetail");
		params.addParameter("bid", bid);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The parsed head alone decides the outcome. A null head and a head without
				// success both go to onFaild, with the head passed as it is, so a null head
				// arrives as null.
				ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
				if (ar != null && ar.success) {
					BbsdtModel detail = BbsdtModel.newInstance(result);
					if (lsListener != null) {
						lsListener.onSuccess(detail);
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
					// Network errors also reach onFaild, always with null, so a listener must
					// accept a null result.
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

	/**
	 * 举报晒单; the answer is not awaited.
	 */
	public static void reportEllige(String bid) {
		RequestParams params = NetTools.getCommonParams("reportBbs");
		params.addParameter("bid", bid);
		// Every callback is empty, so neither a success nor an error reaches the caller.
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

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
