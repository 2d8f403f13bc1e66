// Stand-in for com.alibaba.sdk.android.oss.OSSServiceProvider of the Aliyun OSS Android SDK 1.x (not served by any registry).
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
