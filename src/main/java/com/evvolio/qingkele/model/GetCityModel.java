/*
 * Turns a JSON reply into city records: paselist parses the root object, walks its content array
 * and hands each element's text to newInstance, which copies cid, cityName and areas, using "" for
 * any absent key. The class is also mapped as the xUtils table GetCityModel, with the same three
 * columns.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "GetCityModel")
public class GetCityModel extends SuperModel {

	static final String Tag = "AddrCity";

	@Column(name = "cid")
	public String cid = "";

	@Column(name = "cityName")
	public String cityName = "";

	@Column(name = "areas")
	public String areas = "";

	public static ArrayList<GetCityModel> paselist(String result) throws JSONException {
		GetCityModel city = null;

		ArrayList<GetCityModel> citys = null;
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			// The list is created before the content array is checked, so valid JSON with no
			// content, or an empty one, yields an empty list; only empty input gives null.
			citys = new ArrayList<GetCityModel>();

			JSONObject root = null;
			JSONArray contentArray = null;
			root = new JSONObject(result);

			contentArray = root.optJSONArray("content");
			if ((contentArray != null) && (contentArray.length() > 0)) {
				Log.i(Tag, "content size" + contentArray.length());
				for (int i = 0; i < contentArray.length(); i++) {
					city = newInstance(contentArray.optString(i));
					if (city != null) {
						citys.add(city);
					}
				}
			}
		}

		return citys;
	}

	private static GetCityModel newInstance(String jsonStr) throws JSONException {
		GetCityModel city = null;

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		} else {
			JSONObject jo = new JSONObject(jsonStr);
			city = new GetCityModel();
			city.cid = jo.optString("cid", "");
			city.cityName = jo.optString("cityName", "");
			city.areas = jo.optString("areas", "");

		}

		return city;
	}

}
