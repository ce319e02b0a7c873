/*
 * Parses a payment bill JSON reply into one shared static PayBillModel, which callers read after
 * pasePayBill returns.
 */
package com.evvolio.qingkele.db;

import android.util.Log;

import com.evvolio.qingkele.model.SuperModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBillModel extends SuperModel {
	static final String Tag ="pay";
	
	public static PayBillModel paybill = null;
	public String subid = "";
	public int costPrice = 0;
	
	
	/**
	 * Returns false only for null input. Bad JSON still returns true and leaves the earlier values
	 * in place. Missing keys give "" and 0.
	 */
	public static Boolean pasePayBill(String result) {
		Boolean b = false;
		if (result == null) {
			Log.e(Tag, "pasePayBill result is null");
			return b;
		}
		if(paybill==null)
			paybill = new PayBillModel();
		b = true;
		try {
			JSONObject jsonRoot = new JSONObject(result);
			paybill.subid=jsonRoot.optString("subid");
			Log.i(Tag, "subid "+ paybill.subid); 
			paybill.costPrice=jsonRoot.optInt("costPrice");
			Log.i(Tag, "costPrice "+ paybill.costPrice); 

		} catch (JSONException e) {
			Log.e(Tag, "pasePayBill json err");
			e.printStackTrace();
		}
		return b;
	}
}
