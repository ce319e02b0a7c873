/*
 * Requests payment preparation from the "payMoney" action with a pay type and a cost, in two
 * variants that send the same request but return different data. getPrepay passes the raw response
 * text to a PayListener and leaves parsing to the caller; getVisaPrepay extracts url and content
 * from a payinfodata object for a PayVisaLisener. In both, parseHead's response code decides
 * success, transport errors report null and cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsPay {
	public static void getPrepay(final int paytype,final int cost,final PayLisener lsListener) {
		RequestParams params = NetTools.getCommonParams("payMoney");
		params.addParameter("paytype",paytype);
		params.addParameter("cost",cost);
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
					if (lsListener != null) {
						// The requested cost and paytype are echoed back with the raw response, so
						// the listener can match the reply to the request it made.
						lsListener.onSuccess(result,cost,paytype);
					}
				} else {//请求失败
					if (lsListener != null) {
						lsListener.onFaild(ar);
					}
				}
			}
			
		});
	}
	
	
	public interface PayLisener {
		void onSuccess(String result,int cost,int paytype);
		void onFaild(ParseResponseHead.AccessResult ar);
	}
	
	public static void getVisaPrepay(final int paytype,final int cost,final PayVisaLisener lsListener) {
		RequestParams params = NetTools.getCommonParams("payMoney");
		params.addParameter("paytype",paytype);
		params.addParameter("cost",cost);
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
					try{
						// If payinfodata is absent, optJSONObject returns null and the next line
						// throws a NullPointerException; the catch turns that, like malformed
						// JSON, into onFaild(null).
						JSONObject payinfodata = new JSONObject(result).optJSONObject("payinfodata");
						// optString returns an empty string for a missing key, so url and content
						// are never null when passed on.
						String url = payinfodata.optString("url");
						String content = payinfodata.optString("content");
						if (lsListener != null) {
							lsListener.onSuccess(url,content,cost,paytype);
						}
					}catch (Exception e) {
						if (lsListener != null) {
							lsListener.onFaild(null);
						}
						e.printStackTrace();
					}
				} else {//请求失败
					if (lsListener != null) {
						lsListener.onFaild(ar);
					}
				}
			}
			
		});
	}
	
	public interface PayVisaLisener {
		void onSuccess(String url,String content,int cost,int paytype);
		void onFaild(ParseResponseHead.AccessResult ar);
	}

}
