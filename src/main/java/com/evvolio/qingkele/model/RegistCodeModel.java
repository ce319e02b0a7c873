/*
 * Holds the reply to a verification-code request: the phone number, the code and the
 * minimum-seconds value, all kept as strings.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistCodeModel extends SuperModel {

    /*
    * 封装返回数据
    * */
    public String mobile  = "";
    public String registCode = "";

    public String minSenconds = "";



    /**
     * Empty input logs an error and returns null. getString throws JSONException if any of the
     * three keys is missing, so a partial reply produces no model.
     */
    public static RegistCodeModel parse(String jsonStr) throws JSONException {
        RegistCodeModel moneyModel = null;
        if(TextUtils.isEmpty(jsonStr)) {
            Log.e("GetRegistCode", "jsonStr is null");
        } else {
            moneyModel = new RegistCodeModel();
            JSONObject jsonRoot = new JSONObject(jsonStr);
            moneyModel.mobile = jsonRoot.getString("mobile");
            moneyModel.registCode = jsonRoot.getString("registCode");
            moneyModel.minSenconds = jsonRoot.getString("minSenconds");
        }

        return moneyModel;

    }
}
