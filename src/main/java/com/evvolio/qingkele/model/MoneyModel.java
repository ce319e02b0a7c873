/*
 * Parses a JSON reply holding uid and total into one record, which is mapped as the xUtils table
 * MoneyModel.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "MoneyModel")
public class MoneyModel extends SuperModel {

	@Column(name = "uid")
	public String uid ="";
	
	@Column(name = "total")
	public String total ="";
	
	public static MoneyModel parse(String jsonStr)throws JSONException{
    	MoneyModel moneyModel = null; 
    	if(TextUtils.isEmpty(jsonStr)){
    		Log.e("Money", "jsonStr is null");
    		return null;
    	} else { 
    		Log.e("Money", "jsonStr "+jsonStr);
    		moneyModel = new MoneyModel();
    	    JSONObject jsonRoot = new JSONObject(jsonStr);
		    // Unlike the opt calls elsewhere, getString throws JSONException when uid or total is
		    // missing, so a partial reply produces no model.
		    moneyModel.uid = jsonRoot.getString("uid");
    		moneyModel.total = jsonRoot.getString("total");
    	}
    	return moneyModel;
	}

	

}
