/*
 * User profile read from one JSON object, with empty-string or zero values for missing keys;
 * userName maps to username.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONObject;

/**
 * 用户资料
 */
public class UserInfo {

    public long userId;
    public String username;
    public int userType;
    public int relationship;
    public String logoUrl;
    public String job;
    public String location;
    public String phone;
    public long openId;

    /**
     * There is no null check here, so obj must be non-null.
     */
    public static UserInfo parseFromJSONObject(JSONObject obj) {
        UserInfo info = new UserInfo();
        info.userId = obj.optLong("userId");
        info.username = obj.optString("userName");
        info.userType = obj.optInt("userType");
        info.relationship = obj.optInt("relationship");
        info.logoUrl = obj.optString("logoUrl");
        info.job = obj.optString("job");
        info.location = obj.optString("location");
        info.phone = obj.optString("phone");
        // A missing openId reads as 0.
        info.openId = obj.optLong("openId");
        return info;
    }
}
