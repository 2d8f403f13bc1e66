/*
 * Stand-in for the IM protocol model of a token refresh
 * (com.alibaba.wukong.idl.auth.models.RefreshTokenModel, not served).
 */
package com.alibaba.wukong.idl.auth.models;

import java.io.Serializable;

public class RefreshTokenModel implements Serializable {
    public String refreshToken;
    public String appKey;
    public String deviceId;
}
