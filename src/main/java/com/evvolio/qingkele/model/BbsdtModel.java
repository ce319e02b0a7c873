/*
 * Parses one prize-win record, whose fields sit under a "content" object, into a stored
 * BbsdtModel. It reads the same topic fields as a circle post, plus prize, lucky number, lucky
 * name and a report flag. It formats two timestamps with DateFormatUtil and spreads up to four
 * image URLs over img1 to img4.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import com.evvolio.qingkele.DateFormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 我赢得的奖品 *
 *
 */
@Table(name="BbsdtModel")
public class BbsdtModel extends SuperModel {
	private static final long serialVersionUID = 1L;
	@Column(name="eid") public String eid="";
	@Column(name="bbsid") public String bbsid="";
	@Column(name="btitle") public String btitle="";
	@Column(name="etitle") public String etitle="";
	@Column(name="prize") public String prize="";
	@Column(name="avatar") public String avatar="";
	@Column(name="goodNumber") public String goodNumber="";
	@Column(name="publishDate") public String publishDate="";
	@Column(name="uname") public String uname="";
	@Column(name="content") public String content = "";
	@Column(name="img1") public String img1="";
	@Column(name="img2") public String img2="";
	@Column(name="img3") public String img3="";
	@Column(name="img4") public String img4="";
	@Column(name="luckyTime") public String luckyTime="";
	@Column(name="luckyNumber") public String luckyNumber="";
	@Column(name="lukyName") public String lukyName="";
	/**
	 * Read with SuperModel.optIntZero, so this column stays numeric, unlike the other columns.
	 */
	@Column(name="isreport") public int isreport = 0;

	/**
	 * 新建一个BbsdtModel对象 *
	 * 
	 * @param jsonStr 对应的json字符串
	 * @return 如果jsonStr为空或者json解析出错则会返回一个null,否则返回一个新的BbsdtModel对象
	 */
	public static BbsdtModel newInstance(String jsonStr)
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		BbsdtModel model = null;
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			// The record is nested one level down, unlike BbsModel, which takes each item
			// directly. If "content" is absent, json is null and the later reads throw, which the
			// catch turns into a null result.
			JSONObject json = jsonRoot.optJSONObject("content");
			model = new BbsdtModel();
			
			model.content = SuperModel.optString(json, "content");
			model.isreport= SuperModel.optIntZero(json, "isreport");
			model.etitle = json.optString("etitle", "");
			model.eid = json.optString("eid", "");
			model.bbsid = json.optString("bbsid", "");
			model.btitle = json.optString("btitle", "");
			model.prize = json.optString("prize", "");
			model.goodNumber = json.optString("goodNumber", "");
			model.luckyNumber = json.optString("luckyNumber", "");
			model.lukyName = json.optString("lukyName", "");
			
			long ptime = SuperModel.optLongZero(json, "publishDate");
			// publishDate goes through formatToStandard and luckyTime through formatToDataTime, so
			// the two dates are written in different formats.
			model.publishDate = DateFormatUtil.formatToStandard(ptime);
			long luckys = SuperModel.optLongZero(json, "luckyTime");
			model.luckyTime = DateFormatUtil.formatToDataTime(luckys);
			model.avatar = SuperModel.optString(json, "avatar");
			model.uname = SuperModel.optString(json, "uname");
			JSONArray ja = json.optJSONArray("bbsimgs");
			if(ja != null && ja.length() > 0){
				for(int i=0;i<ja.length();i++){
					String imgurl=""; 
					imgurl = ja.optJSONObject(i).optString("img");
					// Entries 0 to 3 go to img1 to img4, and any images beyond four are ignored.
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
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}
		
		return model;
	}
}
