/*
 * Parses circle topic posts from JSON into stored BbsModel rows. parseList reads the "content"
 * array and calls newInstance for each entry. newInstance copies the text fields, formats the
 * publish time with DateFormatUtil, and spreads up to four image URLs over img1 to img4. Every
 * column is a String.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import com.evvolio.qingkele.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 圈子列表-圈子话题 *
 *
 */
@Table(name="BbsModel")
public class BbsModel  extends SuperModel{

	private static final long serialVersionUID = 1L;
	@Column(name="eid") public String eid="";
	@Column(name="bbsid") public String bbsid="";
	@Column(name="btitle") public String btitle="";
	@Column(name="etitle") public String etitle="";
	@Column(name="avatar") public String avatar="";
	@Column(name="goodNumber") public String goodNumber="";
	@Column(name="publishDate") public String publishDate="";
	@Column(name="uname") public String uname="";
	@Column(name="content") public String content = "";
	@Column(name="img1") public String img1="";
	@Column(name="img2") public String img2="";
	@Column(name="img3") public String img3="";
	@Column(name="img4") public String img4="";
	

	/**
	 * 新建一个BbsModel对象 *
	 * 
	 * @param jsonStr 对应的json字符串
	 * @return 如果jsonStr为空则会返回一个null,否则返回一个新的BbsModel对象
	 * @throws JSONException 如果json解析出错则会抛出异常
	 */
	public static BbsModel newInstance(String jsonStr)throws JSONException
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		JSONObject json = new JSONObject(jsonStr);
		BbsModel model = new BbsModel();
		model.content = SuperModel.optString(json, "content");
		
		model.eid = json.optString("eid", "");
		model.bbsid = json.optString("bbsid", "");
		model.btitle= json.optString("btitle", "");
		model.etitle = json.optString("etitle", "");
		model.goodNumber = json.optString("goodNumber", "");
		// The numeric time is kept only in its formatted form, so the raw value is not stored on
		// the model.
		long ptime = SuperModel.optLongZero(json, "publishDate");
		model.publishDate = DateFormatUtil.formatToStandard(ptime);
		model.avatar = SuperModel.optString(json, "avatar");
		model.uname = SuperModel.optString(json, "uname");
		JSONArray ja = json.optJSONArray("bbsimgs");
		if(ja != null && ja.length() > 0){
			for(int i=0;i<ja.length();i++){
				String imgurl=""; 
				imgurl = ja.optJSONObject(i).optString("img");
				// The loop index picks the slot: entry 0 fills img1 through entry 3, which fills
				// img4. A fifth or later image is dropped, and with two images img3 and img4 stay
				// empty.
				switch (i) {
				case 0:
					model.img1 = imgurl;
					break;
				case 1:
					model.img2 = imgurl;
					break;
				case 2:
					model.img3 = imgurl;
					break;
				case 3:
					model.img4 = imgurl;
					break;	
				default:
					break;
				}
			}
		}
		return model;
	}
	
	/**
	 * 解析一个圈子列表  *
	 * 
	 * @param jsonStr 对应的json字符串
	 * @return 如果jsonStr为空或者json解析出错则会返回一个null,否则返回一个圈子列表
	 */
	public static List<BbsModel> parseList( String jsonStr)
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			JSONArray ja = jsonRoot.optJSONArray("content");
			if(ja!= null && ja.length()>0){
				List<BbsModel> category = new ArrayList<BbsModel>();
				for (int i = 0; i < ja.length(); i++) {
					BbsModel model = newInstance(ja.optString(i));
					if(model != null){
						category.add(model);
					}
				}
				return category;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
