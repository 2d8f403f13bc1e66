/*
 * Stand-in for the IM protocol model of the sign-in reply
 * (com.alibaba.wukong.idl.auth.models.OAuthModel, not served).
 */
package com.alibaba.wukong.idl.auth.models;

import java.io.Serializable;

public class OAuthModel implements Serializable {
    public String accessToken;
    public String refreshToken;
    public long openId;
}
