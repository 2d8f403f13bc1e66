package com.alibaba.wukong.auth;

/**
 * Login or register with openId and open secret.
 */
public class AuthParam {
    public String org;
    public String domain;
    public String appSecret;
    public long openId;
    public String openSecret;
    public String nickname;
}
