/*
 * Stores the user's session (token, uid, mobile, name) in the RegistModel table and parses it from
 * the server's reply. parse marks the session as logged in only when both uid and accessToken are
 * non-empty.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "RegistModel")
public class RegistModel extends SuperModel {
    @Column(name = "accessToken")
    public String accessToken = "";
    @Column(name = "uid")
    public String uid  = "";
    @Column(name = "mobile")
    public String mobile = "";
    @Column(name = "uname")
    public String uname = "";
    //登录用户则为true
    //为注册用户时, mobile, accessToken, uid, uname为空字符串, Login为false
    //注册成功后, mobile, accessToken, uid, uname分别为用户数据, Login为true
    @Column(name = "Login")
    public Boolean Login =  false;



    /**
     * Empty input logs an error and returns null. All four keys are read with getString, so a
     * missing key throws JSONException and no model is returned. For example, uid "12" with
     * accessToken "" leaves Login false.
     */
    public static RegistModel parse(String jsonStr) throws JSONException {
        RegistModel moneyModel = null;
        if(TextUtils.isEmpty(jsonStr)) {
            Log.e("getRegistCode", "jsonStr is null");
        } else {
            moneyModel = new RegistModel();
            JSONObject jsonRoot = new JSONObject(jsonStr);
            moneyModel.accessToken = jsonRoot.getString("accessToken");
            moneyModel.uid = jsonRoot.getString("uid");
            Log.i("getRegistCode", "uid " + moneyModel.uid);
            moneyModel.mobile = jsonRoot.getString("mobile");
            Log.i("getRegistCode", "mobile " + moneyModel.mobile);
            moneyModel.uname = jsonRoot.getString("uname");
            Log.i("getRegistCode", "uname " + moneyModel.uname);
            if(!TextUtils.isEmpty(moneyModel.uid) && !TextUtils.isEmpty(moneyModel.accessToken))
                moneyModel.Login = true;
        }

        return moneyModel;

    }
}
