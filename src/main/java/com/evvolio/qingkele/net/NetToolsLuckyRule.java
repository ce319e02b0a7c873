/*
 * Fetches the rule info for one eid through the "getRuleInfo" action and hands a LuckyRulesModel
 * to a LuckyRuleLisener. parseHead's response code decides success before the body is turned into
 * the model; transport errors report null and cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import com.evvolio.qingkele.model.LuckyRulesModel;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsLuckyRule {
	public static void getLuckyRule(final String eid,final LuckyRuleLisener lsListener) {
		RequestParams params = NetTools.getCommonParams("getRuleInfo");
		params.addParameter("eid",eid);
		x.http().get(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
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
					LuckyRulesModel hms = null;
					// A model parse failure is only printed, and onSuccess still fires below with
					// a null model, so a success callback can carry null data.
					try {
						hms = LuckyRulesModel.newInstance(new JSONObject(result));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (lsListener != null) {
						lsListener.onSuccess(hms);
					}
				} else {//请求失败
					if (lsListener != null) {
						// ar is the parsed head here, so err holds the server message unless the
						// code was 4.
						lsListener.onFaild(ar);
					}
				}
			}
			
		});
	}
	
	public interface LuckyRuleLisener {
		void onSuccess(LuckyRulesModel data);
		void onFaild(ParseResponseHead.AccessResult ar);
	}
	
}
