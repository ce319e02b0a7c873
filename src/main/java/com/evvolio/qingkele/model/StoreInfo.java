/*
 * Parses a merchant profile. The "content" field holds the store data, either as a nested object
 * or as a string, and is parsed a second time. The "goodDish" list is read from the top level,
 * next to "content". newInstance catches JSONException and returns null for empty input or when
 * the outer object or its content cannot be parsed. litpic values that are relative paths get a
 * fixed base address added in front.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商家信息
 */
public class StoreInfo extends SuperModel {
	private static final long serialVersionUID = 1L;
    /**
     * Starts as "-1", but newInstance replaces it with "" when the key is absent.
     */
    public String storeid = "-1";
    public String companyName = "";
    public String address = "";
    public String mobile = "";
    public double lat = 0;
    public double lng = 0;
    public String litpic = "";

    /**
     * 商家简介
     */
    public String companyDesc = "";
    public String goodDish = "";

    /**
     * Stays null unless goodDish is non-empty text that parses as a JSON array of objects.
     */
    public List<GoodDish> goodDishs = null;

    public static class GoodDish{
        public String id;
        public String title;


        /**
         * Parses a JSON array of {id,title} objects and skips elements that are not objects. Empty
         * input, an empty array or a parse failure all give null.
         */
        public static List<GoodDish>newInstance(String jsonStr){

            List<GoodDish>dishes = null;
            if(TextUtils.isEmpty(jsonStr)){
                return null;
            }
            try {


                JSONArray ja = new JSONArray(jsonStr);
                if(ja != null && ja.length() > 0){

                    dishes = new ArrayList<GoodDish>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject json = ja.optJSONObject(i);
                        if (json != null) {

                            GoodDish dish = new GoodDish();
                            dish.id = json.optString("id","");
                            dish.title = json.optString("title","");
                            dishes.add(dish);
                        }
                    }


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return dishes;
        }



    }


    public static StoreInfo newInstance(String jsonStr) {
        StoreInfo info = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jr = new JSONObject(jsonStr);
            // optString returns the content value as text whether it is an object or a string. A
            // missing content gives "", which throws JSONException before info is created, so the
            // method returns null.
            JSONObject joJsonObject = new JSONObject(jr.optString("content"));
            info = new StoreInfo();
            info.address = joJsonObject.optString("address", "");
            info.storeid = joJsonObject.optString("storeid", "");


            info.companyName = joJsonObject.optString("companyName", "");
            info.mobile = joJsonObject.optString("mobile", "");
            info.companyDesc = joJsonObject.optString("companyDesc", "");
            // Read from the outer object jr, not from the content object.
            info.goodDish = jr.optString("goodDish","");
            if(!TextUtils.isEmpty(info.goodDish)){
                info.goodDishs = GoodDish.newInstance(info.goodDish);
            }


            info.litpic = joJsonObject.optString("litpic", "");
            // Only paths that start with neither "http" nor "ftp" get the base added; for example,
            // "/img/a.jpg" becomes the base followed by "/img/a.jpg".
            if (!TextUtils.isEmpty(info.litpic) && !info.litpic.startsWith("http")
                    && !info.litpic.startsWith("ftp")) {//需要对网址进行转换
                String url = "http://api.store.example";
                info.litpic = url + info.litpic;
            }

            // Coordinates that are missing or not numbers fall back to 0.
            info.lat = optDoubleZero(joJsonObject, "lat");
            info.lng = optDoubleZero(joJsonObject, "lng");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return info;
    }


}
