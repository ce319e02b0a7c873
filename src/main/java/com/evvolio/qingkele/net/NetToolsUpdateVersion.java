/*
 * Sends the current version string to the "updateVersion" action and hands the parsed UpdateBean
 * to an UpdateLisener. parseHead's response code decides success before the body is parsed;
 * transport errors report null and cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import com.evvolio.qingkele.model.UpdateBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsUpdateVersion {
	public static void getUpdateApk(final String version,final UpdateLisener lsListener) {
		RequestParams params = NetTools.getCommonParams("updateVersion");
		params.addParameter("version",version);
		x.http().get(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if (lsListener != null) {
					// Null marks a network failure, as opposed to a server reply with a nonzero
					// code.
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
					UpdateBean hms = null;
					try {
						// A parse failure is only printed, and onSuccess still runs below, so
						// listeners can receive a null bean.
						hms = UpdateBean.newInstance(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	
	public interface UpdateLisener {
		void onSuccess(UpdateBean data);
		void onFaild(ParseResponseHead.AccessResult ar);
	}
}
