/*
 * Parses a JSON reply's content array into messages, each holding content and addtime text.
 * paselist hands each element's text to the public newInstance, which also logs every parsed
 * message.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckymessageModel extends SuperModel {
    
    final static String Tag ="luckyMessage";
    public String content = "";

    public String addtime = "";

    public static LuckymessageModel newInstance(String jsonStr) throws JSONException {

        LuckymessageModel luckyMessage = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            JSONObject jo = new JSONObject(jsonStr);
            luckyMessage = new LuckymessageModel();
            // Both fields default to "" when absent, so neither is null once a message is created.
            luckyMessage.content = jo.optString("content", "");
            luckyMessage.addtime = jo.optString("addtime", "");    
            Log.i(Tag, "luckyMessage "+luckyMessage.content + luckyMessage.addtime);
        }

        return luckyMessage;
    }

    public static ArrayList<LuckymessageModel> paselist(String result) throws JSONException {
        LuckymessageModel message = null;
        ArrayList<LuckymessageModel> messages = null;

        if (TextUtils.isEmpty(result)) {
            
            return null;
        } else {
            // The list is created before the root is parsed, so only empty input gives null; valid
            // JSON with no content gives an empty list.
            messages =new ArrayList<LuckymessageModel>();

            JSONObject root = null;
            JSONArray contentArray = null;
            // Invalid JSON, or an element that isn't object text, throws JSONException out of
            // paselist and loses the entries built so far.
            root = new JSONObject(result);

            contentArray = root.optJSONArray("content");
            if ((contentArray != null) && (contentArray.length() > 0)) {
                Log.i(Tag, "content size" + contentArray.length());
                for (int i = 0; i < contentArray.length(); i++) {
                    message = newInstance(contentArray.optString(i));
                    if (message != null) {
                        messages.add(message);
                    }
                }
            }
        }
        return messages;
    }
}
