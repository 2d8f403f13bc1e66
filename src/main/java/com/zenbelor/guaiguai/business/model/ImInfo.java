/*
 * IM login parameters read from a JSON object and later copied by IMManager.login into an
 * ALoginParam.
 */
package com.zenbelor.guaiguai.business.model;

import org.json.JSONObject;

/**
 * IM登录参数
 */
public class ImInfo {

    public String domain;
    public String appKey;
    public long openId;
    public String nonce;
    public long timestamp;
    public String signature;

    public static ImInfo parseFromJSONObject(JSONObject obj) {
        // A null object yields null rather than an instance with empty fields, so callers must
        // check before logging in.
        if (obj == null) {
            return null;
        }
        ImInfo info = new ImInfo();
        info.domain = obj.optString("domain");
        info.appKey = obj.optString("appKey");
        info.openId = obj.optLong("openId");
        info.nonce = obj.optString("nonce");
        info.timestamp = obj.optLong("timestamp");
        info.signature = obj.optString("signature");
        return info;
    }
}
