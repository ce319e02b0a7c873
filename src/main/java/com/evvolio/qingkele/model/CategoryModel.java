/*
 * Describes home-page column entries, each with an id, an icon, a title, an action code from the
 * ACT_ constants, and action data whose meaning depends on that code. parseList reads the
 * "content" array and builds each entry through newInstance, which also turns relative icon paths
 * into absolute URLs.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 首页栏目 *
 *
 */
@Table(name="CategoryModel")
public class CategoryModel extends SuperModel {
	public static final int ACT_OPEN_URL = 1;	//1:打开网页
	public static final int ACT_SHOW_LIST = 2;	//2显示列表
	public static final int ACT_NEAR = 3;	//3附近
	public static final int ACT_10_YUAN_REGION = 4;	//活动专区
	public static final int ACT_NEW_ANNOUNCE = 5;	//新品发布
	public static final int ACT_FAQ = 6; //帮助
	public static final int ACT_PAGE_ID = 7;  //PageId
	public static final int ACT_CATEGORY_ID = 8;  //CategoryId
	@Column(name="cid") public String cid = "";	//初始值为空
	@Column(name="icon") public String icon = "";	//初始值为空
	@Column(name="title") public String title = "";//初始值为空
	@Column(name="actionData") public String actionData = "";
	/**
	 * -1 matches none of the ACT_ codes and is also the fallback when "action" is missing.
	 */
	@Column(name="action") public int action = -1;
	
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActionData() {
		return actionData;
	}

	public void setActionData(String actionData) {
		this.actionData = actionData;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public static CategoryModel newInstance(String jsonStr)throws JSONException
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		JSONObject json = new JSONObject(jsonStr);
		CategoryModel model = new CategoryModel();
		
		model.cid = json.optString("cid", "");
		model.icon = json.optString("icon","");
		// Any icon that does not start with "http" or "ftp" gets the host prefixed, so
		// "/img/a.png" becomes the host followed by "/img/a.png", and an empty icon becomes the
		// bare host. "https" already starts with "http" and is left alone.
		if(!model.icon.startsWith("http") && !model.icon.startsWith("ftp")){//相对路径
			model.icon="http://api.shop.example"+model.icon;
		}
		model.title = json.optString("title", "");
		model.action = json.optInt("action", -1);
		model.actionData = json.optString("actionData", "");
		
		return model;
	}
	
	
	/**
	 * Returns null for blank input or for a missing or empty "content" array; malformed JSON
	 * throws to the caller.
	 */
	public static ArrayList<CategoryModel> parseList( String jsonStr) throws JSONException
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		JSONObject jsonRoot = new JSONObject(jsonStr);	
		JSONArray ja = jsonRoot.optJSONArray("content");
		if(ja!= null && ja.length()>0){
			ArrayList<CategoryModel> category = new ArrayList<CategoryModel>();
			for (int i = 0; i < ja.length(); i++) {
				CategoryModel model = newInstance(ja.optString(i));
				if(model != null){
					category.add(model);
				}
			}
			return category;
		}
		
		return null;
	}
	
}
