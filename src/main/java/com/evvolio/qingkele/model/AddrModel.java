/*
 * Parses one address JSON object into an id and its text. Blank input returns null, and malformed
 * JSON is printed and also returns null.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddrModel extends SuperModel {
	private int addressID = 0;
	private String address = "";
	
	public static AddrModel pase(String jsonStr)
	{
		if(TextUtils.isEmpty(jsonStr))
		{
			return null;
		}
		AddrModel model = null;
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			if(jsonRoot != null)
			{
				model = new AddrModel();
				// A missing "addressID" gives 0.
				model.addressID = jsonRoot.optInt("addressID");
				model.address = jsonRoot.optString("address", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return model;
	}
	
}
