/*
 * Serializable relative of a student, parsed from each element of a JSON array with empty or zero
 * defaults; Student uses it to fill its parents list.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家长（孩子的亲属）
 */
public class Parent implements Serializable {

    public long id;
    /** 与孩子的关系1..7，100为邀请 */
    public int type;
    public String logoUrl;
    public String job;
    public String location;
    public String phone;

    public static List<Parent> parseFromJSONArray(JSONArray array) throws JSONException {
        List<Parent> result = new ArrayList<Parent>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws JSONException, aborting the whole list.
                JSONObject obj = array.getJSONObject(i);
                Parent info = new Parent();
                info.id = obj.optLong("id");
                // A missing type gives 0, outside both the 1..7 range and the 100 invite value.
                info.type = obj.optInt("type");
                info.logoUrl = obj.optString("logoUrl");
                info.job = obj.optString("job");
                info.location = obj.optString("location");
                info.phone = obj.optString("phone");
                result.add(info);
            }
        }
        return result;
    }
}
