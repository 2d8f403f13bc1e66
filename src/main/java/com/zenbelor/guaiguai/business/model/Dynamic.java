/*
 * Feed post parsed from JSON, including its image list and two Comment lists for comments and
 * likes that reuse Comment's parser. Some keys differ from field names: activityId becomes id and
 * relationship becomes userRelation.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态
 */
public class Dynamic {

    public String id;
    public long userId;
    public String userName;
    public String userPic;
    public int userType;
    public int userRelation;
    public String content;
    public long time;
    public int praiseCount;
    /** 1 已赞，0 未赞 */
    public int praiseState;
    /** 图片的object key或地址 */
    public ArrayList<String> imageList;
    public ArrayList<Comment> commentList;
    public ArrayList<Comment> praiseList;

    public static List<Dynamic> parseFromJSONArray(JSONArray array) throws JSONException {
        List<Dynamic> result = new ArrayList<Dynamic>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // One non-object element throws and aborts the whole list.
                result.add(parseFromJSON(array.getJSONObject(i)));
            }
        }
        return result;
    }

    /**
     * Every list field comes back filled, never null: missing imgList, commentList or praiseList
     * keys give empty lists.
     */
    public static Dynamic parseFromJSON(JSONObject obj) throws JSONException {
        Dynamic info = new Dynamic();
        info.id = obj.optString("activityId");
        info.userId = obj.optLong("userId");
        info.userName = obj.optString("userName");
        info.userPic = obj.optString("userPic");
        info.userType = obj.optInt("userType");
        info.userRelation = obj.optInt("relationship");
        info.content = obj.optString("content");
        info.time = obj.optLong("time");
        info.praiseCount = obj.optInt("praiseCount");
        info.praiseState = obj.optInt("praiseState");
        info.imageList = new ArrayList<String>();
        JSONArray images = obj.optJSONArray("imgList");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                info.imageList.add(images.getString(i));
            }
        }
        info.commentList = Comment.parseFromJSONArray(obj.optJSONArray("commentList"));
        // Likes are parsed as Comment objects too, so a like entry fills only the fields its JSON
        // carries and leaves the rest empty or zero.
        info.praiseList = Comment.parseFromJSONArray(obj.optJSONArray("praiseList"));
        return info;
    }
}
