/*
 * Notice of a like or comment on one of the user's posts, parsed field by field from JSON with
 * empty-string or zero defaults for missing keys; parseFromJSONArray applies parseFromJSONObject
 * to each element.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 与我的动态有关的消息（赞或评论）
 */
public class DynamicMessage {

    public String dynamicId;
    public String commentId;
    /** 1 赞，其它为评论 */
    public int type;
    public String userName;
    public int userType;
    public int userRelation;
    public String userLogo;
    public String content;
    public String dynamicContent;
    public String picPath;
    public long commentTime;

    public static List<DynamicMessage> parseFromJSONArray(JSONArray array) throws JSONException {
        List<DynamicMessage> result = new ArrayList<DynamicMessage>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for a non-object element, so one bad entry fails the whole
                // list.
                result.add(parseFromJSONObject(array.getJSONObject(i)));
            }
        }
        return result;
    }

    public static DynamicMessage parseFromJSONObject(JSONObject obj) {
        DynamicMessage info = new DynamicMessage();
        info.dynamicId = obj.optString("dynamicId");
        info.commentId = obj.optString("commentId");
        // A missing type parses to 0, which the field's rule counts as a comment, not a like.
        info.type = obj.optInt("type");
        info.userName = obj.optString("userName");
        info.userType = obj.optInt("userType");
        info.userRelation = obj.optInt("userRelation");
        info.userLogo = obj.optString("userLogo");
        info.content = obj.optString("content");
        info.dynamicContent = obj.optString("dynamicContent");
        info.picPath = obj.optString("picPath");
        info.commentTime = obj.optLong("commentTime");
        return info;
    }
}
