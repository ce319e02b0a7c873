/*
 * Parses nearby event entries (shop id, event id, title and coordinates) from a reply whose
 * "content" array holds one object per entry. parseList turns each element back into text and
 * passes it to newInstance, skipping null results. Both methods pass JSONException on to the
 * caller.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeartEventModel extends SuperModel {
    public String shopid = "";
    public String eid = "";
    public String title = "";
    /**
     * lat and lon stay as the raw strings from JSON and are not converted to numbers.
     */
    public String lat = "";
    public String lon = "";

    public static NeartEventModel newInstance(String jsonStr) throws JSONException {
        NeartEventModel item = null;
        if (TextUtils.isEmpty(jsonStr)) {

            return null;

        }


        JSONObject json = new JSONObject(jsonStr);

        item = new NeartEventModel();
        item.shopid = json.optString("shopid", "");
        item.eid = json.optString("eid", "");
        item.title = json.optString("title", "");
        item.lat = json.optString("lat", "");
        item.lon = json.optString("lon", "");

        return item;
    }

    /**
     * Returns null when the input is empty or "content" is missing or empty, so callers get null
     * rather than an empty list. One malformed element throws and loses the whole list.
     */
    public static List<NeartEventModel> parseList(String jsonStr) throws JSONException {
        List<NeartEventModel> items = null;

        if (TextUtils.isEmpty(jsonStr)) {

            return null;

        }


        JSONObject json = new JSONObject(jsonStr);
        JSONArray ja = json.optJSONArray("content");
        if (ja != null && ja.length() > 0) {

            items = new ArrayList<NeartEventModel>();

            for (int i = 0; i < ja.length(); i++) {
                NeartEventModel item = newInstance(ja.optString(i));
                if (item != null) {
                    items.add(item);
                }
            }

        }

        return items;

    }


}
