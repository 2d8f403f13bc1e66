/*
 * Serializable student with relatives, parsed from a JSON array; each element's parents array goes
 * through Parent's parser, so parents is empty, never null, when the key is absent.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生
 */
public class Student implements Serializable {

    public long id;
    public String name;
    public int familyCount;
    public String headPic;
    public int sex;
    public long birthday;
    public List<Parent> parents;

    public static List<Student> parseFromJSON(JSONArray array) throws JSONException {
        List<Student> result = new ArrayList<Student>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws and aborts the list, as does one inside a parents
                // array.
                JSONObject obj = array.getJSONObject(i);
                Student info = new Student();
                // The JSON keys studentId, studentName and birth map to id, name and birthday.
                info.id = obj.optLong("studentId");
                info.name = obj.optString("studentName");
                info.familyCount = obj.optInt("familyCount");
                info.headPic = obj.optString("headPic");
                info.sex = obj.optInt("sex");
                info.birthday = obj.optLong("birth");
                info.parents = Parent.parseFromJSONArray(obj.optJSONArray("parents"));
                result.add(info);
            }
        }
        return result;
    }
}
