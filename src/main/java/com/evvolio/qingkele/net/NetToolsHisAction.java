/*
 * Loads one page of an event's history entries from getEventHisList and passes the parsed HisModel
 * list to HisActionLisener. onFaild receives the failed head, or null on a transport error, and
 * cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import com.evvolio.qingkele.model.HisModel;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsHisAction {

	public static interface HisActionLisener {
		public void onSuccess(List<HisModel> hms);

		public void onFaild(ParseResponseHead.AccessResult result);
	}

	public static void getHisActions(String eid, int page, int pageCount,
			final HisActionLisener lsListener) {
		RequestParams params = NetTools
				.getCommonParams("getEventHisList");
		// Unlike getBbsActions, eid is always added, even when it is empty.
		params.addParameter("eid", eid);
		params.addParameter("page",page);
		params.addParameter("pageCount",pageCount);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
				if (ar != null && ar.success) {

					List<HisModel> hms = HisModel.parseList(result);
					if (lsListener != null) {
						lsListener.onSuccess(hms);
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
