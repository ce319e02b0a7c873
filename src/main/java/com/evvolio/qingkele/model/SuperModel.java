/*
 * Base class for every model here. It is Serializable and carries a server id string, an error
 * flag, and the integer local_id, which xUtils uses as the table key (isId = true) for each
 * annotated subclass. The static opt helpers wrap JSONObject opt calls with fixed defaults ("", 0,
 * -1), so subclasses can read missing keys without exceptions.
 */
package com.evvolio.qingkele.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;

public class SuperModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public static String PUBLISHING = "-2";

    public static String PUBLISHFAILED = "-3";

    /**
     * Defaults to "-1" until a subclass parser or setId assigns a value.
     */
    public String id = "-1";

    public boolean isError = false;
    @Column(name = "local_id", isId = true)
    public int local_id = 0;

    public SuperModel() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public int getLocal_id() {
        return local_id;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public static String optString(JSONObject jo, String key) {
        return jo.optString(key, "");
    }

    public static int optIntZero(JSONObject jo, String key) {
        return jo.optInt(key, 0);
    }

    public static int optIntMinus1(JSONObject jo, String key) {
        return jo.optInt(key, -1);
    }

    public static long optLongZero(JSONObject jo, String key) {
        return jo.optLong(key, 0);
    }

    public static double optDoubleZero(JSONObject jo, String key) {
        return jo.optDouble(key, 0);
    }

    /**
     * Reads the value as a double and then narrows it to float, so very large or very precise
     * values lose precision.
     */
    public static float optFloatZero(JSONObject jo, String key) {
        return (float) jo.optDouble(key, 0);
    }

}
