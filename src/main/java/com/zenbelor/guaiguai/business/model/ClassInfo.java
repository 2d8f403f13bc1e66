/*
 * Serializable class entry that can be read from a JSON array and turned to and from a JSON string
 * with listToJSON and stringToList; both directions use the same seven keys.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级信息（type 1 班级，2 年级，4 全部）
 */
public class ClassInfo implements Serializable {

    public long schoolId;
    public String schoolName;
    public long gradeId;
    /**
     * Empty-string defaults keep a freshly built instance's names non-null; parsed ones get
     * optString's empty string for a missing key.
     */
    public String gradeName = "";
    public long classId;
    public String className = "";
    public int type = 1;
    /**
     * Neither read from nor written to JSON, so a round trip through listToJSON and stringToList
     * resets it to false.
     */
    public boolean isSelect;

    public static List<ClassInfo> parseFromJSONArray(JSONArray array) throws JSONException {
        List<ClassInfo> result = new ArrayList<ClassInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(parseFromJSON(array.getJSONObject(i)));
            }
        }
        return result;
    }

    private static ClassInfo parseFromJSON(JSONObject obj) {
        ClassInfo info = new ClassInfo();
        info.schoolId = obj.optLong("schoolId");
        info.schoolName = obj.optString("schoolName");
        info.gradeId = obj.optLong("gradeId");
        info.gradeName = obj.optString("gradeName");
        info.classId = obj.optLong("classId");
        info.className = obj.optString("className");
        // A missing type falls back to 1, the class level, matching the field default.
        info.type = obj.optInt("type", 1);
        return info;
    }

    /**
     * A null list gives the string []; an entry that fails to serialise is logged and left out
     * while the rest are still written.
     */
    public static String listToJSON(List<ClassInfo> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ClassInfo info : list) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("schoolId", info.schoolId);
                    obj.put("schoolName", info.schoolName);
                    obj.put("gradeId", info.gradeId);
                    obj.put("gradeName", info.gradeName);
                    obj.put("classId", info.classId);
                    obj.put("className", info.className);
                    obj.put("type", info.type);
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    /**
     * Returns null for null or malformed input but an empty list for [], so callers must tell
     * these apart.
     */
    public static List<ClassInfo> stringToList(String json) {
        if (json == null) {
            return null;
        }
        try {
            return parseFromJSONArray(new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
