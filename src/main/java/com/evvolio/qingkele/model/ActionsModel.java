package com.evvolio.qingkele.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 活动(一期商品) *
 * JSON keys are the field names. The index tabs cache rows by cid; luckNames is not stored.
 */
@Table(name = "ActionsModel")
public class ActionsModel extends SuperModel {
	private static final long serialVersionUID = 1L;

	@Column(name = "eid") public String eid = "";	//活动id
	@Column(name = "cid") public int cid = 0;	//所属列表id
	@Column(name = "title") public String title = "";
	@Column(name = "litpic") public String litpic = "";
	@Column(name = "corIcon") public String corIcon = "";	//角标图片
	@Column(name = "price") public String price = "";	//单价(整数)
	@Column(name = "listprice") public String listprice = "";	//市场价
	@Column(name = "goodNumber") public String goodNumber = "";	//期数
	/**
	 * 1 recruiting, 2 counting down, 3 drawn, 4 draw pending (set by the client only).
	 */
	@Column(name = "ptye") public int ptye = 0;
	@Column(name = "joinedCount") public int joinedCount = 0;
	@Column(name = "limitedJoin") public int limitedJoin = 0;
	@Column(name = "canBeJoined") public int canBeJoined = 0;	//1可购买
	/**
	 * Remaining seconds until the draw.
	 */
	@Column(name = "countdownTime") public long countdownTime = 0;
	/**
	 * Draw time, seconds since epoch.
	 */
	@Column(name = "luckyTime") public long luckyTime = 0;
	@Column(name = "luckyCount") public int luckyCount = 0;	//得奖人数
	@Column(name = "prizeNum") public String prizeNum = "";	//兑奖码
	@Column(name = "slidepic") public String slidepic = "";	//JSON array of URLs
	@Column(name = "slidepicCount") public String slidepicCount = "";
	@Column(name = "lastluck") public String lastluck = "";	//JSON of the last winner
	@Column(name = "storeid") public String storeid = "";
	@Column(name = "shareUrl") public String shareUrl = "";
	@Column(name = "description") public String description = "";

	public ArrayList<Lucky> luckNames = new ArrayList<Lucky>();	//获奖者

	public ActionsModel() {
	}

	public String getTitle() {
		return title;
	}

	public long getCountdownTime() {
		return countdownTime;
	}

	/**
	 * 获奖者
	 */
	public static class Lucky implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name = "";
		public String luckAvatar = "";
		public String luckyUid = "";
	}

	/**
	 * 上期得主
	 */
	public static class Lastlucker {
		public String uname = "";
		public String goodNumber = "";
		public String addtime = "";
		public String code = "";	//幸运号码
		public String litpic = "";	//头像
	}

	/**
	 * Reads the root "content" array. Null for empty input or a missing or empty array; malformed
	 * JSON throws.
	 */
	public static List<ActionsModel> parseList(String result) throws JSONException {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		JSONObject root = new JSONObject(result);
		JSONArray ja = root.optJSONArray("content");
		if (ja == null || ja.length() == 0) {
			return null;
		}
		List<ActionsModel> ams = new ArrayList<ActionsModel>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			if (jo != null) {
				ams.add(newInstance(jo));
			}
		}
		return ams;
	}

	/**
	 * The "content" object as text. Null for empty input.
	 */
	public static ActionsModel newInstance(String jsonStr) throws JSONException {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		return newInstance(new JSONObject(jsonStr));
	}

	/**
	 * The draw result of getResultByEid; the whole answer, whose "content" object carries it.
	 * A missing "content" throws.
	 */
	public static ActionsModel newInstance4Lucky(String result) throws JSONException {
		JSONObject root = new JSONObject(result);
		return newInstance(root.getJSONObject("content"));
	}

	private static ActionsModel newInstance(JSONObject jo) {
		ActionsModel am = new ActionsModel();
		am.eid = optString(jo, "eid");
		am.cid = optIntZero(jo, "cid");
		am.title = optString(jo, "title");
		am.litpic = optString(jo, "litpic");
		am.corIcon = optString(jo, "corIcon");
		am.price = optString(jo, "price");
		am.listprice = optString(jo, "listprice");
		am.goodNumber = optString(jo, "goodNumber");
		am.ptye = optIntZero(jo, "ptye");
		am.joinedCount = optIntZero(jo, "joinedCount");
		am.limitedJoin = optIntZero(jo, "limitedJoin");
		am.canBeJoined = optIntZero(jo, "canBeJoined");
		am.countdownTime = optLongZero(jo, "countdownTime");
		am.luckyTime = optLongZero(jo, "luckyTime");
		am.luckyCount = optIntZero(jo, "luckyCount");
		am.prizeNum = optString(jo, "prizeNum");
		// An array or object value comes back as its JSON text.
		am.slidepic = optString(jo, "slidepic");
		am.slidepicCount = optString(jo, "slidepicCount");
		am.lastluck = optString(jo, "lastluck");
		am.storeid = optString(jo, "storeid");
		am.shareUrl = optString(jo, "shareUrl");
		am.description = optString(jo, "description");
		JSONArray ja = jo.optJSONArray("luckNames");
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject lj = ja.optJSONObject(i);
				if (lj != null) {
					Lucky l = new Lucky();
					l.name = optString(lj, "name");
					l.luckAvatar = optString(lj, "luckAvatar");
					l.luckyUid = optString(lj, "luckyUid");
					am.luckNames.add(l);
				}
			}
		}
		return am;
	}

	/**
	 * Copies the draw result into target and marks it drawn (ptye 3), so it is not asked for again.
	 */
	public static void copyFromLuckyM(ActionsModel target, ActionsModel lucky) {
		target.luckyTime = lucky.luckyTime;
		target.luckyCount = lucky.luckyCount;
		target.luckNames = lucky.luckNames;
		target.prizeNum = lucky.prizeNum;
		target.ptye = 3;
	}

	/**
	 * slidepic is a JSON array of URLs. Bad or empty input gives an empty list.
	 */
	public static ArrayList<String> parseSlidepic(String slidepic) {
		ArrayList<String> pics = new ArrayList<String>();
		if (TextUtils.isEmpty(slidepic)) {
			return pics;
		}
		try {
			JSONArray ja = new JSONArray(slidepic);
			for (int i = 0; i < ja.length(); i++) {
				pics.add(ja.optString(i, ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pics;
	}

	/**
	 * lastluck is a JSON object; missing keys give "". Never null.
	 */
	public static Lastlucker newInstance4LastLucker(String lastluck) throws JSONException {
		JSONObject jo = new JSONObject(lastluck);
		Lastlucker ll = new Lastlucker();
		ll.uname = optString(jo, "uname");
		ll.goodNumber = optString(jo, "goodNumber");
		ll.addtime = optString(jo, "addtime");
		ll.code = optString(jo, "code");
		ll.litpic = optString(jo, "litpic");
		return ll;
	}
}
