/*
 * Serializable contact entry parsed from a JSON array, with empty or zero values for missing keys.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人
 */
public class Friend implements Serializable {

    public long userId;
    /** 小于等于0表示未激活 */
    public long openId;
    public String name;
    public int userType;
    public int relationship;
    public String logoUrl;
    /** 0 普通，1 邀请占位，2 已邀请 */
    public int type;

    public static ArrayList<Friend> parseFromJSONArray(JSONArray array) throws JSONException {
        ArrayList<Friend> result = new ArrayList<Friend>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws JSONException and aborts the whole list.
                JSONObject obj = array.getJSONObject(i);
                Friend info = new Friend();
                info.userId = obj.optLong("userId");
                // A missing openId parses to 0, which counts as not activated under the field's
                // rule.
                info.openId = obj.optLong("openId");
                info.name = obj.optString("name");
                info.userType = obj.optInt("userType");
                info.relationship = obj.optInt("relationship");
                info.logoUrl = obj.optString("logoUrl");
                // A missing type gives 0, an ordinary contact.
                info.type = obj.optInt("type");
                result.add(info);
            }
        }
        return result;
    }
}
