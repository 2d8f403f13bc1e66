package com.alibaba.wukong.auth;

/**
 * Login signed by the app's own server: the signature covers domain, openId, nonce and timestamp.
 */
public class ALoginParam {
    public String domain;
    public long openId;
    public String nonce;
    public long timestamp;
    public String signature;
}
