/*
 * Parses a list of priced entries. Each object in the reply's "content" array becomes a
 * TaocanModel with id, title, price and count.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaocanModel extends SuperModel {


	private static final long serialVersionUID = 1L;
	public String title = "";
    public String price = "";
    /**
     * Defaults to 1, and parseList uses the same default when the key is absent.
     */
    public int count = 1;

    /**
     * Returns null for empty input, for a missing or empty "content" array, or when the outer
     * object fails to parse; that JSONException is caught and logged.
     */
    public static List<TaocanModel> parseList(String jsonStr){
        List<TaocanModel>dishes = null;
        if(TextUtils.isEmpty(jsonStr)){
            return null;
        }
        try {


            JSONObject jr = new JSONObject(jsonStr);
            JSONArray ja = jr.optJSONArray("content");
            if(ja != null && ja.length() > 0){

                dishes = new ArrayList<TaocanModel>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.optJSONObject(i);


                        TaocanModel dish = new TaocanModel();
                        dish.id = json.optString("id","");
                        dish.price = json.optString("price","");
                        dish.title = json.optString("title","");
                    // A missing count means one item rather than zero.
                    dish.count = json.optInt("count",1);
                    dishes.add(dish);


                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return dishes;
    }
}
