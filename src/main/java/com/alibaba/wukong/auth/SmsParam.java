package com.alibaba.wukong.auth;

/**
 * SMS code request and SMS login.
 */
public class SmsParam {
    public String org;
    public String domain;
    public String appSecret;
    public String mobile;
    public String code;
}
