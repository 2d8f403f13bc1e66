// Stand-in for com.alibaba.sdk.android.oss.storage.OSSBucket of the Aliyun OSS Android SDK 1.x (not served by any registry).
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
