/*
 * Comment or like entry parsed from a JSON array; each object maps commentId to id and copies the
 * author and optional reply-target fields, with optString and optLong giving empty or zero values
 * for missing keys.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 评论（也用作点赞列表的一项）
 */
public class Comment {

    public String id;
    public long userId;
    public String userName;
    public int userType;
    public int userRelation;
    /** 大于0表示回复该用户 */
    public long toUserId;
    public String toUserName;
    public int toUserType;
    public int toUserRelation;
    public String content;
    public String logoUrl;
    public long time;
    /** 所属动态，由客户端设置 */
    public Dynamic dynamic;

    /**
     * Returns an ArrayList, which Dynamic assigns straight to its commentList and praiseList; a
     * null array gives an empty list, and a non-object element throws JSONException and aborts the
     * list.
     */
    public static ArrayList<Comment> parseFromJSONArray(JSONArray array) throws JSONException {
        ArrayList<Comment> result = new ArrayList<Comment>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Comment info = new Comment();
                info.id = obj.optString("commentId");
                info.userId = obj.optLong("userId");
                info.userName = obj.optString("userName");
                info.userType = obj.optInt("userType");
                info.userRelation = obj.optInt("userRelation");
                // A missing toUserId parses to 0, which under the field's rule means the comment
                // is not a reply.
                info.toUserId = obj.optLong("toUserId");
                info.toUserName = obj.optString("toUserName");
                info.toUserType = obj.optInt("toUserType");
                info.toUserRelation = obj.optInt("toUserRelation");
                info.content = obj.optString("content");
                info.logoUrl = obj.optString("logoUrl");
                info.time = obj.optLong("time");
                result.add(info);
            }
        }
        return result;
    }
}
