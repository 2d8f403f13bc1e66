/*
 * One row of a teacher post ranking parsed from a JSON array, holding the name, avatar and counts
 * of posts and images.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 教师动态排行的一项
 */
public class RankInfo implements Serializable {

    public String logoUrl;
    public String username;
    public int dynamicNum;
    public int imageNum;

    public static ArrayList<RankInfo> parseFromJSONArray(JSONArray array) throws JSONException {
        ArrayList<RankInfo> result = new ArrayList<RankInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws and aborts the whole list.
                JSONObject obj = array.getJSONObject(i);
                RankInfo info = new RankInfo();
                info.logoUrl = obj.optString("logoUrl");
                // The JSON key is userName while the field is username.
                info.username = obj.optString("userName");
                info.dynamicNum = obj.optInt("dynamicNum");
                // Missing counts parse to 0.
                info.imageNum = obj.optInt("imageNum");
                result.add(info);
            }
        }
        return result;
    }
}
