/*
 * Parses a JSON reply's content array into item records and is mapped as the xUtils table
 * LuckyModel. parseList builds the root object and passes each element's text to the public
 * newInstance. newInstance copies every field and uses "" for strings and 0 for numbers when a key
 * is absent.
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

@Table(name = "LuckyModel")
public class LuckyBagModel extends SuperModel {

    static final String Tag = "luckybag";

    @Column(name = "eid")
    public String eid = "";

    @Column(name = "title")
    public String title = "";

    @Column(name = "litpic")
    public String litpic = "";

    /**
     * The column name and the JSON key read in newInstance both use this spelling as it stands.
     */
    @Column(name = "lucyCount")
    public int lucyCount;

    @Column(name = "price")
    public String price = "";

    @Column(name = "lucyTime")
    public long lucyTime;

    @Column(name = "prizeNum")
    public String prizeNum = "";

    @Column(name = "realPrice")
    public String realPrice = "";//商品市场价

    @Column(name = "usePrize")
    public int usePrize;

    @Column(name = "isShareSns")
    public int isShareSns;

    @Column(name = "joinedTime")
    public long joinedTime;

    @Column(name = "shareUrl")
    public String shareUrl = "";
    
    
    @Column(name = "goodNumber")
    public String goodNumber = "";
    
    @Column(name = "goodscount")
    public String goodscount = "";
    

    public static List<LuckyBagModel> parseList(String result) throws JSONException {
        LuckyBagModel luckyBag = null;

        List<LuckyBagModel> luckyBagModels = null;
        // Empty input and a missing or empty content array both give null; otherwise the list
        // holds one entry for each element with non-empty text.
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {

            JSONObject root = null;
            JSONArray contentArray = null;
            // This throws JSONException if result isn't a JSON object. A bad element also throws
            // out of newInstance, so in either case nothing parsed is returned.
            root = new JSONObject(result);

            contentArray = root.optJSONArray("content");
            if ((contentArray != null) && (contentArray.length() > 0)) {
                Log.i(Tag, "content size" + contentArray.length());
                luckyBagModels = new ArrayList<LuckyBagModel>();

                for (int i = 0; i < contentArray.length(); i++) {
                    luckyBag = newInstance(contentArray.optString(i));
                    if (luckyBag != null) {
                        luckyBagModels.add(luckyBag);
                    }
                }
            }
        }

        return luckyBagModels;
    }

    public static LuckyBagModel newInstance(String jsonStr) throws JSONException {
        LuckyBagModel luckyBag = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            JSONObject jo = new JSONObject(jsonStr);
            luckyBag = new LuckyBagModel();
            luckyBag.eid = jo.optString("eid", "");
            luckyBag.title = jo.optString("title", "");
            luckyBag.litpic = jo.optString("litpic", "");
            // Counts and timestamps come in through optInt and optLong. price, realPrice,
            // prizeNum, goodNumber and goodscount stay strings, because optString turns a numeric
            // value into its text, so 12 becomes "12".
            luckyBag.lucyCount = jo.optInt("lucyCount", 0);
            luckyBag.price = jo.optString("price", "");
            luckyBag.lucyTime = jo.optLong("lucyTime", 0);
            luckyBag.prizeNum = jo.optString("prizeNum", "");
            luckyBag.realPrice = jo.optString("realPrice", "");
            luckyBag.usePrize = jo.optInt("usePrize", 0);
            luckyBag.isShareSns = jo.optInt("isShareSns", 0);
            luckyBag.joinedTime = jo.optLong("joinedTime", 0);
            luckyBag.shareUrl = jo.optString("shareUrl", "");
            luckyBag.goodNumber = jo.optString("goodNumber","");
            luckyBag.goodscount=jo.optString("goodscount","");

        }

        return luckyBag;
    }
}
