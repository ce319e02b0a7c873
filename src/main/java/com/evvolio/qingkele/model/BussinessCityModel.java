/*
 * Holds one city with its areas in two forms: the raw "areas" JSON text kept in a table column,
 * and parsed Area objects in areaObjs, which is not a column. newInstance fills both from the
 * response. getAreaObjs rebuilds areaObjs from the stored text when the list is empty, as after
 * loading from the database. parseList reads the "content" array into a list of cities.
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
 * 全部城市 *
 *
 */
@Table(name="BussinessCityModel")
public class BussinessCityModel extends SuperModel {
	private static final long serialVersionUID = 1L;
	
	@Column(name="cid")		public String cid;	//城市 ID
	@Column(name="cityName")public String cityName;	//城市名称
	/**
	 * Keeps the areas array as JSON text so it can be stored, and getAreaObjs parses it back.
	 */
	@Column(name="areas")	public String areas;	//区域
	@Column(name="lon")		public String lon;
	@Column(name="lat")		public String lat;
	
	public ArrayList<Area> areaObjs = new ArrayList<BussinessCityModel.Area>();
	
	static public class Area{
		public String aid;
		public String aname;
		
		public static Area newInstanceArea(JSONObject json)throws JSONException
		{
			if(json == null)
			{
				return null;
			}
			Area model = new Area();
			
			model.aid = SuperModel.optString(json, "aid");
			model.aname = json.optString("aname", "");
			return model;
		}
		
		/**
		 * Returns null for blank text or an empty array, and malformed text throws JSONException.
		 * Entries that are not objects are skipped.
		 */
		public static ArrayList<BussinessCityModel.Area> parseAreas(String areasStr) throws JSONException
		{
			if(TextUtils.isEmpty(areasStr))
			{
				return null;
			}
				ArrayList<BussinessCityModel.Area>  areas= null;
				JSONArray ja = new JSONArray(areasStr);
				if(ja!= null && ja.length()>0)
				{
					areas= new ArrayList<BussinessCityModel.Area>();
					for(int i=0;i<ja.length();i++){
						Area area = Area.newInstanceArea(ja.optJSONObject(i));
						if(area != null)
						{
							areas.add(area);
						}
					}
				} 
			return areas;
		}
	}
	
	public ArrayList<Area> getAreaObjs()
	{
		// An empty list triggers a parse on each call; if parsing fails or gives null, the list
		// stays empty.
		if(this.areaObjs.size() == 0)
		{
			ArrayList<Area> arsss;
			try {
				arsss = Area.parseAreas(areas);
				if( arsss != null)
				{
					this.areaObjs = arsss;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return areaObjs;
	}

	public static BussinessCityModel newInstance(String jsonStr)throws JSONException
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		JSONObject json = new JSONObject(jsonStr);
		BussinessCityModel model = new BussinessCityModel();
		
		model.cid = SuperModel.optString(json, "cid");
		model.cityName = json.optString("cityName", "");
		// optString on an array value returns its JSON text, so the same "areas" key feeds both
		// the stored string and the parsed list below.
		model.areas = json.optString("areas", "");
		JSONArray ja = json.optJSONArray("areas");
		if(ja!= null && ja.length()>0)
		{
			for(int i=0;i<ja.length();i++){
				Area area = Area.newInstanceArea(ja.optJSONObject(i));
				if(area != null)
				{
					model.areaObjs.add(area);
				}
			}
		}
		return model;
	}
	
	/**
	 * Any exception drops the whole list and returns null.
	 */
	public static ArrayList<BussinessCityModel> parseList( String jsonStr)
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			JSONArray ja = jsonRoot.optJSONArray("content");
			if(ja!= null && ja.length()>0){
				ArrayList<BussinessCityModel> category = new ArrayList<BussinessCityModel>();
				for (int i = 0; i < ja.length(); i++) {
					BussinessCityModel ad = newInstance(ja.optString(i));
					if(ad != null){
						category.add(ad);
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
