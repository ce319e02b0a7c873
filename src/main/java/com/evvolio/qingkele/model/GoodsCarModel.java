/*
 * Keeps an in-memory cart in the static list goodsCarmodels and parses order-submit replies.
 * inputCar adds an ActionsModel or raises the submitcount of a matching eid, delet removes entries
 * by eid, and getCarTotal sums count times unit price. paseCommitBill and pasePartCommitBill write
 * the reply's subid and costPrice into static fields shared by every caller, and the partial
 * variant also returns ErrorEid entries.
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

@Table(name = "GoodsCarModel")
public class GoodsCarModel extends SuperModel {

	static final String Tag = "GoodsCar";

	@Column(name = "eid", isId = true)
	public String eid = "";// 产品eid

	@Column(name = "litpic")
	public String litpic = ""; // 商品图片

	@Column(name = "title")
	public String title = "";// 商品标题

	@Column(name = "carsid")
	public int carsid = 0;

	@Column(name = "total")
	public int total = 0;

	@Column(name = "remain")
	public int remain = 0;// 剩余次数

	@Column(name = "submitcount")
	public int submitcount = 0;// 提交购物车

	@Column(name = "price")
	public int price = 0;// 商品单价
	
	public static String subid = "";//订单id
	
	public static int costPrice = 0;//实际支付费用
	
	/**
	 * Starts null; inputCar, delet and getCarTotal iterate it directly, so it must be assigned before
	 * any of them runs.
	 */
	public static List<GoodsCarModel> goodsCarmodels = null;

	/**
	 * One element of a submit reply's errorEids array, built by newInstance; count defaults to 0.
	 */
	public static class ErrorEid {

		public String eid = "";// 产品eid

		public int count = 0; // 购物车商品提交的数量

	}

	public static boolean inputCar(ActionsModel am) {
		// Only a non-null eid made of digits passes, and the pattern's * also lets an empty eid
		// through; otherwise the cart is left untouched and false is returned.
		if ((am != null) && (am.eid != null) && am.eid.matches("^[0-9]*$")) {
			Log.i(Tag, "inputCar " + am.eid);

			boolean isFind = false;
			// The loop doesn't stop at the first hit, so every cart entry with this eid gets its
			// submitcount raised.
			for (int i = 0; i < goodsCarmodels.size(); i++) {
				if (am.eid.equals(goodsCarmodels.get(i).eid.toString())) {
					Log.i(Tag, "find goods count++");
					goodsCarmodels.get(i).submitcount++;
					isFind = true;
				}
			}

			if (isFind == false) {

				GoodsCarModel goodcar = new GoodsCarModel();
				goodcar.eid = am.eid;
				goodcar.litpic = am.litpic;
				goodcar.title = am.title;
				// remain is the join limit minus joins so far; for example, limitedJoin 10 and
				// joinedCount 4 give total 10 and remain 6.
				goodcar.total = am.limitedJoin;
				goodcar.remain = am.limitedJoin - am.joinedCount;
				goodcar.price = Integer.parseInt(am.price);
				goodcar.submitcount = 1;

				goodsCarmodels.add(goodcar);
			}

			return true;
		}

		return false;
	}

	public static void delet(GoodsCarModel goodscarModel) {
		for (int i = 0; i < goodsCarmodels.size(); i++) {

			if (goodscarModel.eid.equals(goodsCarmodels.get(i).eid)) {
				Log.i(Tag, "delete GoodsCar " + i + " name: " + goodsCarmodels.get(i).title.toString());
				// Stepping i back after a removal re-checks the slot the next entry shifted into.
				// For [A, B, B], removing B at index 1 moves the second B to index 1, which is
				// then tested again.
				goodsCarmodels.remove(i--);

			}
		}
	}

	public static Integer getCarTotal() {
		Integer total = 0;

		for (int i = 0; i < goodsCarmodels.size(); i++) {
			// Entries with submitcount 2 at price 5 and submitcount 1 at price 10 give 2*5 + 1*10
			// = 20; an empty cart gives 0.
			total = total + goodsCarmodels.get(i).submitcount * goodsCarmodels.get(i).price;
		}

		return total;
	}

	/**
	 * Null for empty input. On a parse error, subid is cleared and costPrice set to 0, so no
	 * earlier order's subid is returned or used.
	 */
	public static String paseCommitBill(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;

		} else {
			try {
				JSONObject root = new JSONObject(result);
				subid = root.optString("subid");
				costPrice = root.optInt("costPrice");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.i(Tag, "paseCommitBill err: " + result);
				subid = null;
				costPrice = 0;

			}

			Log.i(Tag, "subid " + subid);
			Log.i(Tag, "costPrice " + costPrice);

			return subid;

		}

	}
	
	
	public static ArrayList<ErrorEid> pasePartCommitBill(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;

		} else {
			ArrayList<ErrorEid> errorEids = null;
            
			try {
				// If the reply isn't JSON, this throws before subid and costPrice are touched, so
				// unlike in paseCommitBill they keep their earlier values.
				JSONObject root = new JSONObject(result);
				subid = root.optString("subid");
				costPrice = root.optInt("costPrice");
				
				
				// errorEids stays null when this array is missing or empty; a JSONException from a
				// later element returns the entries already collected.
				JSONArray ja= root.optJSONArray("errorEids");
                if ((ja != null) && (ja.length() > 0)) {
                    Log.i(Tag, "content size" + ja.length());
                    errorEids = new ArrayList<ErrorEid>();
                    for (int i = 0; i < ja.length(); i++) {
                    	ErrorEid errorEid = newInstance(ja.optString(i));
                        if (errorEid != null) {
                        	errorEids.add(errorEid);
                        }
                    }
                }

			} catch (JSONException e) {
				e.printStackTrace();
				Log.i(Tag, "paseCommitBill err: " + result);

			}

			Log.i(Tag, "subid " + subid);
			Log.i(Tag, "costPrice " + costPrice);

			return errorEids;

		}

	}
	
	
	
	private static ErrorEid newInstance(String jsonStr) throws JSONException {
		ErrorEid errorEid = null;

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		} else {
			JSONObject jo = new JSONObject(jsonStr);
			errorEid = new ErrorEid();
			errorEid.eid = jo.optString("eid", "");
			Log.i(Tag, "eid " + errorEid.eid);
			errorEid.count = jo.optInt("count");
             Log.i(Tag, "count " + errorEid.count);

		}

		return errorEid;
	}
}
