/*
 * Holds the current city with the same raw-text and parsed forms of its areas as
 * BussinessCityModel, plus lon, lat and pos columns. newInstance converts a BussinessCityModel by
 * copying its id, name and areas text, then parsing that text into areaObjs. getAreaObjs reparses
 * lazily when the list is empty.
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
 * 当前城市 *
 *
 */
@Table(name="CurrentCityModel")
public class CurrentCityModel extends SuperModel {
	private static final long serialVersionUID = 1L;
	
	@Column(name="cid")		public String cid;	//城市 ID
	@Column(name="cityName")public String cityName;	//城市名称
	@Column(name="areas")	public String areas; //区域
	/**
	 * NaN marks an unknown position. newInstance does not copy coordinates, so they stay NaN after
	 * conversion.
	 */
	@Column(name="lon") public double lon = Double.NaN;
	@Column(name="lat") public double lat = Double.NaN;
	
	@Column(name="pos") public int pos = 0;
	
	
	public ArrayList<Area> areaObjs = new ArrayList<CurrentCityModel.Area>();
	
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
		
		public static ArrayList<Area> parseAreas(String areasStr) throws JSONException
		{
			if(TextUtils.isEmpty(areasStr))
			{
				return null;
			}
				ArrayList<Area>  areas= null;
				JSONArray ja = new JSONArray(areasStr);
				if(ja!= null && ja.length()>0)
				{
					areas= new ArrayList<Area>();
					for(int i=0;i<ja.length();i++){
						Area area = newInstanceArea(ja.optJSONObject(i));
						if(area != null)
						{
							areas.add(area);
						}
					}
				} 
			return areas;
		}
	}
	
	/**
	 * Rebuilds areaObjs from areas while the list is empty; a failed or null parse leaves it
	 * empty.
	 */
	public ArrayList<Area> getAreaObjs()
	{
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

	public static CurrentCityModel newInstance(BussinessCityModel bm)
	{
		CurrentCityModel model = new CurrentCityModel();
		model.cid = bm.cid;
		model.cityName = bm.cityName;
		model.areas = bm.areas;
		try {
			// The Area classes differ between the two models, so the areas are parsed again from
			// the text. A parse failure is printed and leaves areaObjs empty.
			ArrayList<Area> area = Area.parseAreas(model.areas);
			if( area != null)
			{
				model.areaObjs = area;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}
	
}
