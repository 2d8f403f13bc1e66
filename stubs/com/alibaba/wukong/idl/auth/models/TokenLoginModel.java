/*
 * Stand-in for the IM protocol model of a sign-in with a secret token
 * (com.alibaba.wukong.idl.auth.models.TokenLoginModel, not served).
 */
package com.alibaba.wukong.idl.auth.models;

import java.io.Serializable;

public class TokenLoginModel implements Serializable {
    public String domain;
    public String appKey;
    public String secretToken;
    public String deviceId;
}
