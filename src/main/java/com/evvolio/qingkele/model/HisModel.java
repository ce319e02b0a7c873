/*
 * Builds past-winner records from a JSON reply: parseList reads the content array, and newInstance
 * copies title, listprice, litpic, username and addtime through SuperModel's optString helper.
 */
package com.evvolio.qingkele.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisModel extends SuperModel {
	private static final long serialVersionUID = 1L;
	public String title = "";
    //产品市场价
    public String listprice = "";
    //图片
    public String litpic = "";
    //得主昵称
    public String username = "";
    //中将时间
    public String addtime = "";
    
    public static HisModel newInstance(JSONObject jo) {
    	if(jo == null)
    		return null;
    	HisModel hm = new HisModel();
    	hm.title = optString(jo, "title");
    	hm.listprice = optString(jo, "listprice");
    	hm.litpic = optString(jo, "litpic");
    	hm.username = optString(jo, "username");
    	hm.addtime = optString(jo, "addtime");
    	return hm;
    }
    
    public static List<HisModel> parseList(String jsonStr){
    	// Only null is rejected here; an empty string reaches the JSONObject constructor, whose
    	// exception is caught below, so the result is null.
    	if (jsonStr == null) {
			return null;
		}
    	List<HisModel> hms = null;
    	try {
			JSONObject jo = new JSONObject(jsonStr);
			JSONArray ja = jo.optJSONArray("content");
			if (ja != null && ja.length() > 0){
				hms = new ArrayList<HisModel>();
				for (int i = 0; i < ja.length(); i++) {
					// optJSONObject gives null for an element that isn't an object; newInstance
					// then returns null, so that element is skipped.
					HisModel hm = HisModel.newInstance(ja.optJSONObject(i));
					if (hm != null) {
						hms.add(hm);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hms;
    }
}
