/*
 * Teacher type with no fields; parseFromJSON returns one new Teacher per array element, and an
 * empty list for a null array.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行中的教师
 */
public class Teacher {

    public static List<Teacher> parseFromJSON(JSONArray array) {
        List<Teacher> result = new ArrayList<Teacher>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(new Teacher());
            }
        }
        return result;
    }
}
