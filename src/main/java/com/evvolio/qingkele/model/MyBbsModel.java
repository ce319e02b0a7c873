/*
 * Builds records of the user's own posts from three sources. newInstance reads one server JSON
 * item, and parseList calls it for each element. newInstance4Publish reads the server reply after
 * a successful publish. newInstance4Publishing wraps a local draft that has not been uploaded yet.
 * The two server parsers read the same fields, but the publish variant takes goodluckid from the
 * caller, keeps the caller's local_id, and forces status normal and ispublish yes. Only fields
 * marked with @Column are stored in the xUtils table; status, img1–img4, content and btitle exist
 * only in memory.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import com.evvolio.qingkele.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "MyBbsModel")
public class MyBbsModel extends SuperModel {

	private static final long serialVersionUID = 1L;


    @Column(name = "eid")
    public String eid = "";

    @Column(name = "bbsid")
    public String bbsid = "";

    @Column(name = "etitle")
    public String etitle = "";

    @Column(name = "litpic")
    public String litpic = "";

    @Column(name = "lisprice")
    public String lisprice = "";

    @Column(name = "goodNumber")
    public String goodNumber = "";

    @Column(name = "luckyTime")
    public String luckyTime = "";

    @Column(name = "goodluckid")
    public String goodluckid="";


    /**
     * Takes the STATUS_* values below. Only newInstance4Publish sets it explicitly; every other
     * builder leaves the int default 0, which equals STATUS_NORMAL.
     */
    public int status;//0 正常1发布中  2失败

    //未发布时图片地址
    public String img1 = "";
    public String img2 = "";
    public String img3 = "";
    public String img4 = "";

    public String content = "";
    public String btitle = "";
    /**
     * Stored as a column and defaults to PUBLISH_NO. newInstance reads it from JSON with 0 as the
     * fallback, and newInstance4Publish forces PUBLISH_YES.
     */
    @Column(name = "ispublish")
    public int ispublish = PUBLISH_NO;
    public static final int PUBLISH_NO = 0;
    public static final int PUBLISH_YES = 1;

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_PUBLLISHING = 1;
    public static final int STATUS_PUBLISH_FAILED = 2;


    /**
     * Returns null for null or empty input, and malformed JSON throws JSONException to the caller.
     */
    public static MyBbsModel newInstance(String jsonStr) throws JSONException {
        MyBbsModel model = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject json = new JSONObject(jsonStr);
        model = new MyBbsModel();
        model.eid = json.optString("eid", "");
        model.bbsid = json.optString("bbsid", "");
        model.etitle = json.optString("etitle", "");
        model.goodNumber = json.optString("goodNumber", "");
        // A missing luckyTime becomes 0 before formatting, so the stored string is whatever
        // DateFormatUtil.formatToStandard produces for 0.
        long ptime = optLongZero(json, "luckyTime");
        model.luckyTime = DateFormatUtil.formatToStandard(ptime);
        model.litpic = optString(json, "litpic");
        model.lisprice = optString(json, "lisprice");
        model.goodluckid = optString(json,"goodluckid");
        model.ispublish = MyBbsModel.optIntZero(json,"ispublish");
        return model;
    }

    /**
     * 发布帖子成功解析帖子
     *
     * @param jsonStr 帖子信息
     * @param type    幸运贴类型
     * @param localId
     * @return
     * @throws JSONException
     */
    public static MyBbsModel newInstance4Publish(String jsonStr, String type, int localId) throws JSONException {
        MyBbsModel model = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject json = new JSONObject(jsonStr);
        model = new MyBbsModel();
        model.eid = json.optString("eid", "");
        model.bbsid = json.optString("bbsid", "");
        model.etitle = json.optString("etitle", "");
        model.goodNumber = json.optString("goodNumber", "");
        long ptime = optLongZero(json, "luckyTime");
        model.luckyTime = DateFormatUtil.formatToStandard(ptime);
        model.litpic = optString(json, "litpic");
        model.lisprice = optString(json, "lisprice");
        // goodluckid comes from the type argument, so any value the server sends under that key is
        // not read.
        model.goodluckid = type;
        // local_id is the table id column declared in SuperModel, so the published model keeps the
        // draft's primary key.
        model.local_id = localId;
        model.status = STATUS_NORMAL;
        model.ispublish = PUBLISH_YES;
        return model;
    }


    /**
     * 帖子发布中信息
     *
     * @param type
     * @param btitle
     * @param content
     * @param imgs
     * @param localId
     * @param localTitle 本地标题
     * @return
     */
    public static MyBbsModel newInstance4Publishing(String type, String btitle, String content, ArrayList<String> imgs, int localId, String localTitle) {
        // imgs must be non-null. Only the first four paths are used: with two paths, img1 and img2
        // are set and img3 and img4 stay "".
        MyBbsModel model = new MyBbsModel();
        model.content = content;
        model.goodluckid = type;
        model.local_id = localId;
        model.btitle = btitle;
        model.etitle = btitle;
        // etitle is assigned twice, so it ends up as localTitle, while btitle keeps the btitle
        // argument.
        model.etitle = localTitle;
        model.img1 = imgs.size() > 0 ? imgs.get(0) : "";
        model.img2 = imgs.size() > 1 ? imgs.get(1) : "";
        model.img3 = imgs.size() > 2 ? imgs.get(2) : "";
        model.img4 = imgs.size() > 3 ? imgs.get(3) : "";
        return model;

    }


    /**
     * Returns null for empty input, for a missing or empty "content" array, or when the outer
     * object cannot be parsed. A JSONException from one element is caught here too, which stops
     * the loop and returns the items parsed before it.
     */
    public static List<MyBbsModel> parseList(String jsonStr) {
        List<MyBbsModel> models = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(jsonStr);
            JSONArray ja = jo.optJSONArray("content");
            if (ja != null && ja.length() > 0) {
                models = new ArrayList<MyBbsModel>();
                for (int i = 0; i < ja.length(); i++) {
                    // optString(i) turns each element object back into JSON text, which
                    // newInstance then parses again.
                    MyBbsModel model = newInstance(ja.optString(i));
                    if (model != null) {
                        models.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return models;

    }


}
