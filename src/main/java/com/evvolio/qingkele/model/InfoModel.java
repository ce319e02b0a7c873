/*
 * Parses a JSON reply's content array into article entries that keep aid and title; the class is
 * also the xUtils table InfoModel, where only those two fields are columns.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "InfoModel")
public class InfoModel extends SuperModel {

	@Column(name = "aid")
	public String aid = "";

	@Column(name = "title")
	public String title = "";

	/**
	 * paseList sets neither description nor content, so parsed entries keep "" in both.
	 */
	public String description = "";

	public String content = "";

	public static List<InfoModel> paseList(String jsonStr) {

		List<InfoModel> infoModels = null;

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		} else {
			InfoModel infoModel = null;
			JSONObject root = null;
			JSONArray contentArray = null;
			try {
				root = new JSONObject(jsonStr);

				contentArray = root.optJSONArray("content");
				// A missing or empty content array yields null, the same as empty input.
				if ((contentArray != null) && (contentArray.length() > 0)) {
					infoModels = new ArrayList<InfoModel>();

					for (int i = 0; i < contentArray.length(); i++) {
						infoModel = newInstance(contentArray.optString(i));
						if (infoModel != null) {
							infoModels.add(infoModel);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				infoModels = null;
			}

		}

		return infoModels;
	}

	private static InfoModel newInstance(String jsonStr) throws JSONException {

		InfoModel infoModel = null;

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		} else {
			JSONObject jo = new JSONObject(jsonStr);
			infoModel = new InfoModel();
			infoModel.aid = jo.optString("aid", "");
			infoModel.title = jo.optString("title", "");

		}

		return infoModel;
	}

}
