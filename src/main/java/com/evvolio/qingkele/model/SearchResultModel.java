/*
 * Turns a search reply into a list of result cards. paselist walks the "content" array and passes
 * each element's JSON text to the private newInstance, which fills every field with an opt default
 * so that missing keys never throw. Unlike the other list parsers here, paselist returns an empty
 * list rather than null when "content" is missing or empty; it returns null only for empty input.
 * Malformed JSON throws JSONException to the caller.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultModel extends SuperModel {


    static final String Tag = "SearchResult";
    /*
    * 封装返回数据,总数据为List类型
    * "eid": "",   贴子id
        "litpic": "", 贴子封面
        "title": "", 帖子标题
        "goodNumber": "", 帖子所需帖子数
        "ptye": 1,  0找活动/1找约 2晒图
        "joinedCount": 3, 已参与数量
        "limitedJoin": 6, 最大参与数量
        "countdownTime": "" 倒计时
    * */
    public String eid = "";//贴子id
    public String litpic = "";
    public String title = "";
    public String goodNumber = "";
    /**
     * Holds the post kind listed in the comment above and defaults to 0 when the key is absent.
     */
    public int ptye = 0;

    public int joinedCount = 0;
    /**
     * Both counts default to 0. A reply with only joinedCount 3 therefore gives 3 joined against a
     * limit of 0.
     */
    public int limitedJoin = 0;

    public String countdownTime = "";

    /**
     * The list is created before the array is read, so a null result means there was no input, and
     * an empty list means the reply had no results.
     */
    public static List<SearchResultModel> paselist(String jsonStr) throws JSONException {
        List<SearchResultModel> searchResultModelList = null;
        if(TextUtils.isEmpty(jsonStr)) {
            // 空数据时返回null
        } else {
            searchResultModelList = new ArrayList<SearchResultModel>();
            JSONObject jsonRoot = new JSONObject(jsonStr);
            JSONArray jsonArr = jsonRoot.optJSONArray("content");
            if(jsonArr != null && jsonArr.length() > 0) {
                Log.i(Tag, "content size" + jsonArr.length());
                for(int i = 0; i < jsonArr.length(); i++) {
                    SearchResultModel searchResultModel = newInstance(jsonArr.optString(i));
                    if(searchResultModel != null) {
                        searchResultModelList.add(searchResultModel);
                    }
                }
            }
        }
        return searchResultModelList;

    }

    /**
     * Returns null only for an empty element string, which paselist then skips.
     */
    private static SearchResultModel newInstance(String jsonStr) throws JSONException {
        SearchResultModel searchResultModel = null;
        if(TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            JSONObject json = new JSONObject(jsonStr);
            searchResultModel = new SearchResultModel();
            searchResultModel.eid = json.optString("eid","");
            searchResultModel.title = json.optString("title","");
            searchResultModel.litpic  = json.optString("litpic","");
            searchResultModel.goodNumber = json.optString("goodNumber","");
            searchResultModel.ptye = json.optInt("ptye",0);
            searchResultModel.joinedCount = json.optInt("joinedCount",0);
            searchResultModel.limitedJoin = json.optInt("limitedJoin",0);
            searchResultModel.countdownTime = json.optString("countdownTime","");

        }
        return searchResultModel;

    }
}
