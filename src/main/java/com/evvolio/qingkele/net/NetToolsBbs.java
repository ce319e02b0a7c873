/*
 * Loads one page of forum posts from getBbsList and hands the parsed BbsModel list to BbsLisener.
 * onFaild receives the failed head, or null on a transport error; cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import android.text.TextUtils;

import com.evvolio.qingkele.model.BbsModel;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsBbs {
	public static interface BbsLisener {
		public void onSuccess(List<BbsModel> hms);

		public void onFaild(ParseResponseHead.AccessResult result);
	}

	/**
	 * page and pageCount are sent as given, with no range check. eid filters by event only when it
	 * is non-empty; otherwise the parameter is left out entirely.
	 */
	public static void getBbsActions(int page, int pageCount, String eid,
			final BbsLisener lsListener) {
		RequestParams params = NetTools
				.getCommonParams("getBbsList");
		if (!TextUtils.isEmpty(eid)) {
			params.addParameter("eid", eid);
		}
		params.addParameter("page", page);
		params.addParameter("pageCount", pageCount);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
				if (ar != null && ar.success) {

					// BbsModel.parseList receives the full response text.
					List<BbsModel> hms = BbsModel.parseList(result);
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
