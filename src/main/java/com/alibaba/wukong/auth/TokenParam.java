package com.alibaba.wukong.auth;

/**
 * Login with tokens already issued.
 */
public class TokenParam {
    public String domain;
    public long openId;
    public String accessToken;
    public String refreshToken;
}
