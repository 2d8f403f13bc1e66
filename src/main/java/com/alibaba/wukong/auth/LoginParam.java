package com.alibaba.wukong.auth;

/**
 * Login with a secret token.
 */
public class LoginParam {
    public String domain;
    public String nickname;
    public long openId;
    public String secretToken;
}
