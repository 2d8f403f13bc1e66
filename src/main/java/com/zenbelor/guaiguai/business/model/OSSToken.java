/*
 * Plain holder of temporary upload credentials; nothing here fills or checks expiration.
 */
package com.zenbelor.guaiguai.business.model;

/**
 * OSS临时上传凭证
 */
public class OSSToken {

    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public long expiration;
}
