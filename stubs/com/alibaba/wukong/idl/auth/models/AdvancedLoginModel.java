/*
 * Stand-in for the IM protocol model of a sign-in signed by the app's backend
 * (com.alibaba.wukong.idl.auth.models.AdvancedLoginModel, not served).
 */
package com.alibaba.wukong.idl.auth.models;

import java.io.Serializable;

public class AdvancedLoginModel implements Serializable {
    public String domain;
    public long openId;
    public String nonce;
    public long timestamp;
    public String appKey;
    public String signature;
    public String deviceId;
}
