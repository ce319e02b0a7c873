/*
 * Holds the winner and rule details for one item, filled from a JSON object by newInstance through
 * SuperModel's optString, optIntZero and optLongZero helpers.
 */
package com.evvolio.qingkele.model;

import org.json.JSONObject;

public class LuckyRulesModel extends SuperModel {
	private static final long serialVersionUID = 1L;
	public String eid = "";
    //用户uid
    public String uid = "";
    //中奖用户昵称
    public String uname = "";
    //中奖用户头像
    public String avatar = "";
    //用户地址
    public String location = "";
    //总共参与次数
    public int jionedCount = 0;
    //开奖时间
    public long endTime = 0;
    //中奖时间
    public long joinedTime = 0;
    //中将编码
    public String sNumber = "";
    //规则描述
    public String description = "";
    
    public static LuckyRulesModel newInstance(JSONObject jo) {
    	// A null object gives null rather than an empty model, so callers must check the result.
    	if(jo == null)
    		return null;
    	LuckyRulesModel hm = new LuckyRulesModel();
    	hm.eid = optString(jo, "eid");
    	hm.uid = optString(jo, "uid");
    	hm.uname = optString(jo, "uname");
    	hm.avatar = optString(jo, "avatar");
    	hm.location = optString(jo, "location");
    	hm.sNumber = optString(jo, "sNumber");
    	hm.description = optString(jo, "description");
    	// The key is read as jionedCount, matching the field's spelling.
    	hm.jionedCount = optIntZero(jo, "jionedCount");
    	hm.joinedTime = optLongZero(jo, "joinedTime");
    	hm.endTime = optLongZero(jo, "endTime");
    	return hm;
    }
}
