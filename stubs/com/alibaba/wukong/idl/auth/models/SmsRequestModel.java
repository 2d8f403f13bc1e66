/*
 * Stand-in for the IM protocol model of an SMS code request and an SMS sign-in
 * (com.alibaba.wukong.idl.auth.models.SmsRequestModel, not served).
 */
package com.alibaba.wukong.idl.auth.models;

import java.io.Serializable;

public class SmsRequestModel implements Serializable {
    public String org;
    public String domain;
    public String appKey;
    public String appSecret;
    public String code;
    public String mobile;
    public String deviceId;
}
