// Stand-in for com.alibaba.sdk.android.oss.model.OSSFederationToken of the Aliyun OSS Android SDK 1.x (not served by any registry).
// The expiration is in epoch seconds, as in the SDK.
package com.alibaba.sdk.android.oss.model;

public class OSSFederationToken {

    private String tempAk;
    private String tempSk;
    private String securityToken;
    private long expiration;

    public void setTempAk(String tempAk) {
        this.tempAk = tempAk;
    }

    public String getTempAK() {
        return tempAk;
    }

    public void setTempSk(String tempSk) {
        this.tempSk = tempSk;
    }

    public String getTempSK() {
        return tempSk;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public long getExpiration() {
        return expiration;
    }
}
