// Stand-in for com.alibaba.sdk.android.oss.model.OSSException of the Aliyun OSS Android SDK 1.x (not served by any registry).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
