/*
 * Wraps one Gson JsonObject and reads typed values from it by key, plus helpers for the server's
 * response envelope: a numeric "code" where 0 means success, "msg" or "info" text, and an "info"
 * payload. Callers set the object with setJson, check isFailed, then either show msg or step into
 * "info" with setInfo and read fields from there. The wrapped object is mutable state, so the
 * shared getInstance object holds whatever its last caller set.
 */
package com.syrimex.myss.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {
    private Gson gson = new Gson();

    public static JsonUtil getInstance() {
        if (util == null) {
            synchronized (JsonUtil.class) {
                if (util == null) {
                    util = new JsonUtil();
                }

            }
        }
        return util;
    }

    public static JsonUtil newInstance() {
        return new JsonUtil();
    }

    private JsonObject obj;
    public static JsonUtil util;

    public JsonUtil setJson(JsonObject obj) {
        this.obj = obj;
        return this;
    }

    public JsonObject getJson() {
        return obj;
    }

    /**
     * Gson returns null for an absent key, so this yields null and the primitive readers below
     * throw when unboxing; they need the key to be present.
     */
    public String optString(String json) {
        return gson.fromJson(obj.get(json), String.class);
    }

    public int optInt(String json) {
        return gson.fromJson(obj.get(json), Integer.class);
    }
    public long optLong(String json) {
        return gson.fromJson(obj.get(json), Long.class);
    }

    public float optFloat(String json) {
        return gson.fromJson(obj.get(json), Float.class);
    }

    public double optDouble(String json) {
        return gson.fromJson(obj.get(json), Double.class);
    }

    public boolean optBoolean(String json) {
        return gson.fromJson(obj.get(json), Boolean.class);
    }

    public <T> T optModel(String json, Class<T> cls) {
        return gson.fromJson(obj.get(json), cls);
    }

    public JsonObject optObject(String json) {
        return gson.fromJson(obj.get(json), JsonObject.class);
    }

    public JsonArray optArray(String json) {
        return gson.fromJson(obj.get(json), JsonArray.class);
    }

    public <T> List<T> optModelList(String json, Type type) {
        return gson.fromJson(obj.get(json), type);
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Any non-zero code counts as failure; "code" must be present because the Integer is unboxed
     * for the comparison.
     */
    public boolean isFailed() {
        return 0 != gson.fromJson(obj.get("code"), Integer.class);
    }

    /**
     * Falls back to "info" only when msg is empty and info is a primitive, so an object payload is
     * never read as text; a null result ends as "".
     */
    public String msg(){
        String msg=optString("msg");
        if(TextUtils.isEmpty(msg) && obj.get("info") instanceof JsonPrimitive){
            msg=optString("info");
        }
        if(TextUtils.isEmpty(msg)){
            msg="";
        }
        return msg;
    }

    public JsonUtil setInfo() {
        setJson(obj.getAsJsonObject("info"));
        return this;
    }

    public JsonUtil setInfoObject() {
        obj=obj.getAsJsonObject("info");
        return this;
    }

    public JsonUtil setInfoArray() {
        setJson(optModel("info",JsonObject.class));
        return this;
    }

    /**
     * Logs the throwable and shows one of two fixed toasts, chosen by whether its message is
     * empty; the message itself is never displayed.
     */
    public static void showError(Context mContent, Throwable e){
        e.printStackTrace();
        Toast.makeText(mContent
                ,TextUtils.isEmpty(e.getMessage())?"未知错误":"%>_<% 请求失败了呀"
                ,Toast.LENGTH_SHORT).show();
    }
}
