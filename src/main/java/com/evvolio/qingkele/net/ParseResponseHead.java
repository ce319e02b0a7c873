/*
 * Turns the JSON head of a server reply into an AccessResult, and every request class in this
 * package checks it through parseHead. Code 0 means success, code 4 calls NetTools.Logout(), and
 * other codes carry the reply's message. parseCommitBillHead differs only in also treating code 1
 * as success while keeping its message.
 */
package com.evvolio.qingkele.net;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ParseResponseHead {

	/**
	 * 处理服务器返回参数
	 */
	public static AccessResult parseHead(String result) {
		AccessResult ar = new AccessResult();
		// Null, empty or non-JSON input returns the defaults: success false, err empty, code 0, so
		// a result object is always returned and code 0 alone does not imply success.
		if (!TextUtils.isEmpty(result)){
			try{
				JSONObject body = new JSONObject(result);
				// optInt gives 0 when code is missing, so a JSON reply without a code field counts
				// as success.
				ar.code = body.optInt("code");
				boolean success = true;
				if(ar.code != 0){
					success = false;
				}
				if(success){
					ar.success = true;
				} else {
					// Code 4 leaves err empty; only other failure codes copy the message.
					if(ar.code == 4){
						//请登录
						NetTools.Logout();
					} else {
						ar.err = body.optString("message");
					}
				}
			}catch(Exception e){
				Log.i("AddrCity",e.toString());
				e.printStackTrace();
			}
		}
		return ar;
	}
	public static AccessResult parseCommitBillHead(String result) {
		AccessResult ar = new AccessResult();
		if (!TextUtils.isEmpty(result)){
			try{
				JSONObject body = new JSONObject(result);
				ar.code = body.optInt("code");
				boolean success = true;
				if(ar.code != 0){
					success = false;
				}
				if(success){//请求成功
					ar.success = true;
				} else {//请求失败
					if(ar.code == 4){
						//请重新登录
						NetTools.Logout();
					}else if(ar.code == 1){
						ar.err = body.optString("message");
						// For example, {"code":1,"message":"m"} yields success true, err "m", code
						// 1.
						ar.success = true;
					}else {
						ar.err = body.optString("message");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ar;
	}
	/**
	 * Filled by the parsers above; only success is set to true on code 0 (or code 1 for bill
	 * commits), and code keeps the raw server value.
	 */
	public static class AccessResult {
		public boolean success = false;
		public String err = "";//访问失败原因
		public int code = 0;
	}
	
}
