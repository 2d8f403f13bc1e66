/*
 * Tree of provinces and cities parsed from JSON: each node reads id and name, then recursively
 * parses its children array, and the tree is walked through getChildCount and getChild.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份或城市
 */
public class CityInfo {

    public int id;
    public String name;
    private List<CityInfo> children = new ArrayList<CityInfo>();

    public int getChildCount() {
        return children.size();
    }

    public CityInfo getChild(int index) {
        return children.get(index);
    }

    public static List<CityInfo> parseFromJSONArray(JSONArray array) throws JSONException {
        List<CityInfo> result = new ArrayList<CityInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CityInfo info = new CityInfo();
                info.id = obj.optInt("id");
                info.name = obj.optString("name");
                // A missing children key yields an empty list, not null, because a null array
                // returns an empty result; that ends the recursion at leaves.
                info.children = parseFromJSONArray(obj.optJSONArray("children"));
                result.add(info);
            }
        }
        return result;
    }
}
