/*
 * Parses a JSON reply's content array into hot search words; the class is also mapped as the
 * xUtils table HotSearchModel.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "HotSearchModel")
public class HotWordModel extends SuperModel{
	
	
	/**
	 * There is no initializer, so a hand-built instance starts with null, while parsed ones get ""
	 * when the key is absent.
	 */
	@Column(name = "hotword")
	public String hotword;
	
	
	public static List<HotWordModel> paselist(String result)throws JSONException {
		HotWordModel hotWord = null;
		
		List<HotWordModel> hotWords = null;
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {

			JSONObject root = null;
			JSONArray contentArray = null;
			root = new JSONObject(result);

			contentArray = root.optJSONArray("content");
			// The list is created only here, so a missing or empty content array returns null, the
			// same as empty input.
			if ((contentArray != null) && (contentArray.length() > 0)) {
				Log.i("HotWord", "content size" + contentArray.length());
				 hotWords =new ArrayList<HotWordModel>();

				for (int i = 0; i < contentArray.length(); i++) {
					 hotWord = newInstance(contentArray.optString(i));
					 // Entries whose hotword is missing or empty are dropped, so the list can end
					 // up empty.
					 if (hotWord != null&&!TextUtils.isEmpty(hotWord.hotword)) {
						 hotWords.add(hotWord);
					}
				}
			}
		}

		return hotWords;
	}

	private static HotWordModel newInstance(String jsonStr)throws JSONException {

		HotWordModel hotWord = null;

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		} else {
			JSONObject jo = new JSONObject(jsonStr);
			hotWord = new HotWordModel();
			hotWord.hotword = jo.optString("hotword", "");
		}

		return hotWord;
	}

}
