/*
 * Loads one page of the user's posts through the "getMyBbsList" action, sending page and
 * pageCount, and delivers the parsed MyBbsModel list to a MyBbsLisener. The head is checked first,
 * and the list is parsed only when the response code is 0.
 */
package com.evvolio.qingkele.net;

import com.evvolio.qingkele.model.MyBbsModel;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsMyBbs {
	public static void getMyBbsActions(final int page,final int pageCount,final MyBbsLisener lsListener) {
		RequestParams params = NetTools.getCommonParams("getMyBbsList");
		params.addParameter("page",page);
		params.addParameter("pageCount",pageCount);
		x.http().get(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if (lsListener != null) {
					// Null separates a transport failure from a server-side failure, which passes
					// the parsed AccessResult instead.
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
					// parseList receives the same full response text that parseHead has just
					// checked.
					List<MyBbsModel> hms = MyBbsModel.parseList(result);
					if (lsListener != null) {
						lsListener.onSuccess(hms);
					}
				} else {//请求失败
					if (lsListener != null) {
						lsListener.onFaild(ar);
					}
				}
			}
			
		});
	}
	
	public interface MyBbsLisener {
		void onSuccess(List<MyBbsModel> datas);
		void onFaild(ParseResponseHead.AccessResult ar);
	}
	
}
