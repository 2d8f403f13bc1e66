/*
 * Stand-in for the IM protocol model of a sign-in (or register) with openId and secret
 * (com.alibaba.wukong.idl.auth.models.LoginModel, not served).
 */
package com.alibaba.wukong.idl.auth.models;

import java.io.Serializable;

public class LoginModel implements Serializable {
    public String org;
    public String domain;
    public long openId;
    public String openSecret;
    public String appKey;
    public String appSecret;
    public String deviceId;
    public boolean withRegister;
}
