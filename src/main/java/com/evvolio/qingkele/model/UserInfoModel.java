/*
 * Parses server JSON responses about a user account into UserInfoModel objects, which xUtils can
 * store as rows of the UserModel table keyed by uid. Register and Loginparse build a fresh model.
 * parse, Moneyparse and paseChangePassword write into the model the caller passes in, so that
 * argument must be non-null whenever the response text is non-empty. Login is only ever switched
 * to true, and only when both uid and accessToken are non-empty. getUserAddressList turns a JSON
 * array into Address items through newInstance.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "UserModel")
public class UserInfoModel extends SuperModel {

    @Column(name = "type")
    public String type = "";
    @Column(name = "accessToken")
    public String accessToken = "";
    @Column(name = "uname")
    public String uname = "";
    @Column(name = "Login")
    public Boolean Login = false;
    /**
     * Primary key of the stored row. parse, Register, Loginparse and Moneyparse set it to "" when
     * the response has no uid, while paseChangePassword and paseUpdateUser set it to "0".
     */
    @Column(name = "uid", isId = true)
    public String uid = "";
    @Column(name = "mobile")
    public String mobile = "";
    @Column(name = "avatar")
    public String avatar = "";
    @Column(name = "location")
    public String location = "";
    /**
     * Balance. parse fills it from "credit" and Moneyparse from "total"; both keep the previous
     * value when that key is missing or empty.
     */
    @Column(name = "credit")
    public float credit = 0.0f;
    @Column(name = "prizeCount")
    public int prizeCount = 0;
    @Column(name = "unSubmitSer")
    public int unSubmitSer = 0;
    @Column(name = "addresses")
    public String addresses = "";
    /**
     * No method in this class assigns it, so it stays 1 unless a caller changes it.
     */
    @Column(name = "thirdPlatform")
    public int thirdPlatform = 1;
    @Column(name = "addr_count")
    public int addr_count = 0;
    /**
     * The methods here take their own userInfo parameter, which shadows this field, so none of
     * them read or write it.
     */
    public static UserInfoModel userInfo = null;

    /**
     * Fills the given user from a user info response; returns null when the response is empty.
     */
    public static UserInfoModel parse(UserInfoModel userInfo, String jsonStr) throws JSONException {
        Log.i("UserInfo", "in parse");
        // For empty text only the local parameter becomes null, so the caller's object is left
        // untouched and null is returned. Malformed JSON throws JSONException before any field
        // changes.
        if (TextUtils.isEmpty(jsonStr)) {
            Log.i("UserInfo", "jsonStr is null");
            userInfo = null;
        } else {
            JSONObject jsonRoot = new JSONObject(jsonStr);
            if (jsonRoot != null) {
                Log.i("UserInfo", "in UserInfoModel new root OK" + jsonStr);
                // Each optString call replaces the field, so a key missing from the response
                // resets the field to "" instead of keeping its old value.
                userInfo.type = jsonRoot.optString("type", "");
                Log.i("UserInfo", "in UserInfoModel");

                userInfo.uid = jsonRoot.optString("uid", "");
                Log.i("UserInfo", "in UserInfoModel userInfo.uid " + userInfo.uid);

                userInfo.mobile = jsonRoot.optString("mobile", "");
                Log.i("UserInfo", "in UserInfoModel userInfo.mobile " + userInfo.mobile);

                userInfo.avatar = jsonRoot.optString("avatar", "");
                Log.i("UserInfo", "in UserInfoModel userInfo.avatar " + userInfo.avatar);

                userInfo.location = jsonRoot.optString("location", "");
                Log.i("UserInfo", "in UserInfoModel userInfo.location " + userInfo.location);

                userInfo.uname = jsonRoot.optString("uname", "");
                Log.i("UserInfo", "in UserInfoModel userInfo.uname " + userInfo.uname);

                // credit is read as text and then parsed. "12.50" gives 12.5f, an absent or empty
                // value leaves credit as it was, and a non-numeric value throws
                // NumberFormatException out of parse.
                if (!TextUtils.isEmpty(jsonRoot.optString("credit", ""))) {
                    userInfo.credit = Float.parseFloat(jsonRoot.getString("credit"));
                } else {
                    Log.i("UserInfo", "credit is null");
                }
                Log.i("UserInfo", "in UserInfoModel credit " + userInfo.credit);

                // A missing or non-numeric count falls back to 0.
                userInfo.prizeCount = jsonRoot.optInt("prizeCount", 0);
                Log.i("UserInfo", "in UserInfoModel userInfo.prizeCount " + userInfo.prizeCount);

                userInfo.unSubmitSer = jsonRoot.optInt("unSubmitSer", 0);

                // The addresses string comes from the "addressed" key, while the "addresses" key
                // is read just below as an integer count.
                userInfo.addresses = jsonRoot.optString("addressed", "");
                Log.i("UserInfo", "in UserInfoModel userInfo.addressed " + userInfo.addresses);

                userInfo.addr_count = jsonRoot.optInt("addresses", 0);

                // This response does not supply accessToken, so Login only turns true when the
                // passed object already holds a token and the response carried a uid.
                if (!TextUtils.isEmpty(userInfo.uid) && !TextUtils.isEmpty(userInfo.accessToken)) {
                    userInfo.Login = true;
                }

            } else {
                Log.i("UserInfo", "" + jsonStr);
            }

        }
        return userInfo;
    }


    /**
     * One address entry: an id and its text val, each "" when its key is absent.
     */
    public static class Address {
        public String id = "";
        public String val = "";
    }


    /**
     * Returns null for empty text, for an empty array, and for any JSON error; a single bad entry
     * discards the whole list. Empty entries are skipped. optString turns an object element back
     * into its JSON text, which newInstance then parses again.
     */
    public static ArrayList<Address> getUserAddressList(String jsonStr) {
        ArrayList<Address> userAddressList = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONArray ja = new JSONArray(jsonStr);
            if (ja != null && ja.length() > 0) {
                userAddressList = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    Address address = newInstance(ja.optString(i));
                    if (address != null) {
                        userAddressList.add(address);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            userAddressList = null;
        }
        return userAddressList;
    }

    /**
     * Returns null for empty text. Text that is not a JSON object throws JSONException, which the
     * caller handles.
     */
    private static Address newInstance(String jsonStr) throws JSONException {
        Address address = null;
        if (TextUtils.isEmpty(jsonStr)) {
            address = null;
        } else {
            JSONObject json = new JSONObject(jsonStr);
            address = new Address();
            address.id = json.optString("id", "");
            address.val = json.optString("val", "");
        }
        return address;
    }

    /**
     * Builds a new model holding accessToken, uid, mobile and uname; every other field keeps its
     * default. Returns null for empty text and throws JSONException for malformed text.
     */
    public static UserInfoModel Register(String jsonStr) throws JSONException {
        UserInfoModel UserInfo;
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e("getRegistCode", "jsonStr is null");
            UserInfo = null;
        } else {
            Log.i("getRegistCode", "jsonStr " + jsonStr);
            UserInfo = new UserInfoModel();
            JSONObject jsonRoot = new JSONObject(jsonStr);

            UserInfo.accessToken = jsonRoot.optString("accessToken", "");
            Log.i("getRegistCode", "accessToken " + UserInfo.accessToken);

            UserInfo.uid = jsonRoot.optString("uid", "");
            Log.i("getRegistCode", "uid " + UserInfo.uid);

            UserInfo.mobile = jsonRoot.optString("mobile", "");
            Log.i("getRegistCode", "mobile " + UserInfo.mobile);

            UserInfo.uname = jsonRoot.optString("uname", "");
            Log.i("getRegistCode", "uname " + UserInfo.uname);
            if (!TextUtils.isEmpty(UserInfo.uid) && !TextUtils.isEmpty(UserInfo.accessToken)) {
                UserInfo.Login = true;
            }
        }
        return UserInfo;
    }


    /**
     * Reads only uid and accessToken. For example, {"uid":"7","accessToken":"t"} yields a model
     * with Login true and everything else at its defaults.
     */
    public static UserInfoModel Loginparse(String jsonStr) throws JSONException {
        UserInfoModel UserInfo;
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e("UserInfo", "jsonStr is null");
            UserInfo = null;
        } else {
            UserInfo = new UserInfoModel();
            JSONObject jsonRoot = new JSONObject(jsonStr);
            UserInfo.uid = jsonRoot.optString("uid", "");
            Log.i("UserInfo", "uid " + UserInfo.uid);
            UserInfo.accessToken = jsonRoot.optString("accessToken", "");
            Log.i("UserInfo", "accessToken " + UserInfo.accessToken);
            if (!TextUtils.isEmpty(UserInfo.uid) && !TextUtils.isEmpty(UserInfo.accessToken)) {
                UserInfo.Login = true;
            }
        }
        return UserInfo;
    }


    /**
     * Reads the account total into the user's credit; returns -1 when the response is empty.
     */
    public static float Moneyparse(UserInfoModel userInfo, String jsonStr) throws JSONException {
        // -1 comes back only for empty text. Otherwise the result is credit after the update, so a
        // response without "total" returns whatever credit the model already held.
        float getValue = -1;
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e("Money", "jsonStr is null");
        } else {
            Log.i("Money", "jsonStr " + jsonStr);
            JSONObject jsonRoot = new JSONObject(jsonStr);
            // uid is overwritten too and becomes "" when the response has none.
            userInfo.uid = jsonRoot.optString("uid", "");
            Log.i("Money", "uid " + userInfo.uid);
            if (!TextUtils.isEmpty(jsonRoot.optString("total", ""))) {
                // Example: {"total":"30.5"} sets credit to 30.5f, and the method returns 30.5. A
                // non-numeric total throws NumberFormatException.
                userInfo.credit = Float.parseFloat(jsonRoot.optString("total", ""));
            } else {
                Log.i("Money", "total is null");
            }
            Log.i("Money", "credit " + userInfo.credit);
            getValue = userInfo.credit;
        }
        return getValue;
    }

    /**
     * Returns true whenever the text is valid JSON and false when it is empty or malformed; no
     * success flag is checked. uid is read as an integer, so "15" or 15 becomes "15", and a
     * missing or non-numeric uid becomes "0".
     */
    public static boolean paseChangePassword(UserInfoModel userInfo, String jsonStr) {

        boolean ret = false;
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e("password", "jsonStr is null");
        } else {
            Log.i("password", "jsonStr " + jsonStr);
            try {
                JSONObject jsonRoot = new JSONObject(jsonStr);

                Log.i("password", "paseChangePassword get uid " + jsonRoot.optInt("uid", 0));
                userInfo.uid = "" + jsonRoot.optInt("uid", 0);
                Log.i("password", "paseChangePassword get uid OK");
            } catch (JSONException e) {
                Log.e("password", "paseChangePassword get uid err" + e.toString());
                e.printStackTrace();
                return ret;
            }
            ret = true;
            Log.i("password", "paseChangePassword return OK");
        }
        return ret;
    }


    /**
     * Returns false for a null user instead of failing. On valid JSON it sets uid the same integer
     * way as paseChangePassword, also sets uname, and returns true.
     */
    public static boolean paseUpdateUser(UserInfoModel user, String jsonStr) {
        boolean ret = false;

        if (!TextUtils.isEmpty(jsonStr) && user != null) {
            try {
                JSONObject jsonRoot = new JSONObject(jsonStr);
                user.uid = "" + jsonRoot.optInt("uid", 0);
                Log.i("UpdateUser", "paseUpdateUser get uid OK");
                user.uname = "" + jsonRoot.optString("uname", "");
                ret = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;


    }


}
