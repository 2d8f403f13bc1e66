/*
 * Notice parsed from JSON; the two parseFromJSON overloads split on argument type, the array form
 * applying the object form to each element. msgId maps to noticeId, and imgList is always set to a
 * list, empty when the key is absent.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class Notice {

    public String noticeId;
    public String content;
    public long publishTime;
    public long publisherId;
    public String publisherName;
    public int userType;
    /** 0 未读 */
    public int readState;
    public int unreadNum;
    public List<String> imgList;

    /**
     * Overloaded with the JSONObject form, so passing a bare null literal needs a cast to choose
     * one.
     */
    public static List<Notice> parseFromJSON(JSONArray array) throws JSONException {
        List<Notice> result = new ArrayList<Notice>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws and aborts the whole list.
                result.add(parseFromJSON(array.getJSONObject(i)));
            }
        }
        return result;
    }

    public static Notice parseFromJSON(JSONObject obj) throws JSONException {
        Notice info = new Notice();
        info.noticeId = obj.optString("msgId");
        info.content = obj.optString("content");
        info.publishTime = obj.optLong("publishTime");
        info.publisherId = obj.optLong("publisherId");
        info.publisherName = obj.optString("publisherName");
        info.userType = obj.optInt("userType");
        // A missing readState parses to 0, which the field's rule treats as unread.
        info.readState = obj.optInt("readState");
        info.unreadNum = obj.optInt("unreadNum");
        ArrayList<String> images = new ArrayList<String>();
        JSONArray array = obj.optJSONArray("imgList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                images.add(array.getString(i));
            }
        }
        info.imgList = images;
        return info;
    }
}
