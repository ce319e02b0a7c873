/*
 * Parses a top-level JSON array of areas into AreaModel items, each holding the "aid" and "aname"
 * strings. paseArealist walks the array and hands each entry to newInstanceArea, which skips blank
 * entries.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaModel extends SuperModel {
	static final String Tag="AddrCity";
	public String aid = "";
	public String aname = "";

	/**
	 * Blank input or malformed JSON gives null, but an empty array gives an empty list, so callers
	 * must handle both cases. An error in any single item discards the whole result.
	 */
	public static List<AreaModel> paseArealist(String jsonStr)
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		List<AreaModel>  areas= new ArrayList<AreaModel>();
		try {
			JSONArray ja = new JSONArray(jsonStr);
			if(ja!= null && ja.length()>0)
			{
				Log.i(Tag, "content size"+ja.length());
				for(int i=0;i<ja.length();i++){
					AreaModel area = newInstanceArea(ja.optString(i));
					if(area != null)
					{
						areas.add(area);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			areas = null;
		}
		return areas;
	}

	private static AreaModel newInstanceArea(String jsonStr)throws JSONException
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		JSONObject json = new JSONObject(jsonStr);
		AreaModel model = new AreaModel();
		
		model.aid = json.optString("aid", "");
		model.aname = json.optString("aname", "");
		return model;
	}
	
}
