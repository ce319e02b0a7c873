/*
 * Parses the participants listed in a JSON reply and offers a masked phone number for display.
 * parseList copies the reply's top-level joinedCount into every entry and formats each joinedTime
 * into time4Display once, at parse time.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import com.evvolio.qingkele.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinedModel extends SuperModel {

    private static final long serialVersionUID = 1L;
    public String uid = "";
    public String avatar = "";
    public String location = "";
    public String ip = "";
    public int joinedCount = 0;
    public long joinedTime = 0;
    public String mobile = "";
    public String nickname = "";
    public int joinednum=0;
    public int isluck = 0;
    public String time4Display = "";

    /**
     * Keeps the first three characters (fewer when mobile is shorter) and always appends eight
     * asterisks, whatever the real length.
     */
    public String getMobile() {
        String head = mobile.substring(0, Math.min(3, mobile.length()));
        // For example, "13812345678" becomes "138********", and an empty mobile becomes "********"
        // alone.
        return head + "********";
    }

    public static List<JoinedModel> parseList(String jsonStr) {
        List<JoinedModel> jms = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // This is one count for the whole reply, defaulting to 0; each entry's joinednum is
            // read separately.
            int joinedCount = jo.optInt("joinedCount", 0);
            JSONArray ja = jo.optJSONArray("content");
            if (ja != null && ja.length() > 0) {
                jms = new ArrayList<JoinedModel>();
                for (int i = 0; i < ja.length(); i++) {
                    // A non-object element makes this null, so optLong on the next use throws
                    // NullPointerException; the catch below then ends parsing and returns the
                    // entries added so far.
                    JSONObject jsonObject = ja.optJSONObject(i);
                    JoinedModel jm = new JoinedModel();
                    jm.joinedTime = jsonObject.optLong("joinedTime", 0);
                    jm.joinedCount = joinedCount;
                    jm.uid = jsonObject.optString("uid", "");
                    jm.avatar = jsonObject.optString("avatar", "");
                    jm.location = jsonObject.optString("location", "");
                    jm.ip = jsonObject.optString("ip", "");
                    jm.mobile = jsonObject.optString("mobile", "");
                    jm.time4Display = DateFormatUtil.formatToDataTime(jm.joinedTime);
                    jm.isluck =jsonObject.optInt("isluck");
                    jm.nickname =jsonObject.optString("nickname","");
                    jm.joinednum= jsonObject.optInt("joinednum");
                    jms.add(jm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jms;
    }

}
