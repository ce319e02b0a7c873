/*
 * Turns ad JSON into AdModel records and pairs each one with a full-width ImageView built in code.
 * parseList reads the "adList" array and calls newInstance for each entry, then gives every kept
 * ad its own view through getAdContainer. newErrorModel builds an ad from a local image resource
 * with no JSON at all. The @Column fields form the stored table, but ivContainer is not annotated,
 * so views exist only at runtime.
 */
package com.evvolio.qingkele.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AdModel")
public class AdModel extends SuperModel {
	private static final long serialVersionUID = -8823873222160756238L;
	/**
	 * These are the codes kept in action. newInstance treats ACT_WEB specially, and ACT_ERROR
	 * marks ads made by newErrorModel.
	 */
	public static final int ACT_ACTION = 1;	//other
	public static final int ACT_CARITORY = 2;	//caritory
	public static final int ACT_TEXT = 3;	//text
	public static final int ACT_WEB = 4;	//web 
	public static final int ACT_ERROR  = 9;	//for error
	@Column(name="action") public int action = ACT_ACTION; 
	@Column(name="imgUrl") public String imgUrl = ""; 
	@Column(name="descrption") public String descrption = ""; 
	@Column(name="clickUrl") public String clickUrl = ""; 
	@Column(name="title") public String title = ""; 
	/**
	 * This is not a column, so a model loaded from the database has no view until setAdContainer
	 * is called.
	 */
	public ImageView ivContainer  = null;
	@Column(name="otherId") public String otherId = "0";

	@Column(name="adId")
	public String adId = "0";

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ImageView getIvContainer() {
		return ivContainer;
	}

	public void setIvContainer(ImageView ivContainer) {
		this.ivContainer = ivContainer;
	}

	public String getOtherId() {
		return otherId;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}
	
	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}
	
	@Column(name="errorRes")
	public int errorRes = 0;
	public int getErrorRes() {
		return errorRes;
	}

	public void setErrorRes(int errorRes) {
		this.errorRes = errorRes;
	}

	/**
	 * Returns null for null or empty text, and malformed JSON throws JSONException to the caller.
	 * A missing "type" yields action 0, not the field default ACT_ACTION.
	 */
	public static AdModel newInstance(String jsonStr)throws JSONException
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		JSONObject json = new JSONObject(jsonStr);
		AdModel model = new AdModel();
		model.adId = json.optString("adId", "");
		model.imgUrl = json.optString("imgurl", "");
		model.action = json.optInt("type", 0);
		// The "action" key holds a page address only for web ads. For example, type 4 fills
		// clickUrl, while type 2 with action "15" fills otherId and leaves clickUrl empty.
		if(ACT_WEB == model.action)
		{
			model.clickUrl = json.optString("action", "");
		}else{
			model.otherId = json.optString("action", "");
		}
		model.title = json.optString("adName", "");
		return model;
	}
	
	/**
	 * Returns null for empty input or when "adList" is missing or empty; otherwise it returns the
	 * non-null ads. One malformed entry throws and loses the whole list.
	 */
	public static ArrayList<AdModel> parseList( String jsonStr,Context context) throws JSONException
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		ArrayList<AdModel> ads = null ;
		JSONObject jsonRoot = new JSONObject(jsonStr);	
		JSONArray ja = jsonRoot.optJSONArray("adList");
		if(ja!= null && ja.length()>0)
		{
			ads =new ArrayList<AdModel>();
			for(int i=0;i<ja.length();i++){
				AdModel ad = newInstance(ja.optString(i));
				if(ad != null)
				{
					// Each ad gets a new view, since one view can have only one parent and several
					// ads may be shown in one layout.
					ad.ivContainer = getAdContainer(context);
					ads.add(ad);
				}
			}
		}
		return ads;
	}
	
	public static ImageView getAdContainer(Context context)
	{
		ImageView iv= new ImageView(context);
		// MATCH_PARENT width, WRAP_CONTENT height and FIT_XY stretch the image across the row. The
		// params assume a LinearLayout parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}
	
	public void setAdContainer(Context context)
	{
		ivContainer = AdModel.getAdContainer(context);
	}
	
	/**
	 * Builds an ad with action ACT_ERROR whose image comes from imgRes rather than imgUrl, while
	 * adId and the text fields keep their defaults.
	 */
	public static AdModel newErrorModel(int imgRes,Context context)
	{
		AdModel ad = new AdModel();
		ad.action = AdModel.ACT_ERROR;
		ad.errorRes = imgRes;
		ad.ivContainer = getAdContainer(context);
		return ad;
	}
	
}
