// Stand-in for com.alibaba.sdk.android.oss.model.StsTokenGetter of the Aliyun OSS Android SDK 1.x (not served by any registry).
package com.alibaba.sdk.android.oss.model;

public abstract class StsTokenGetter {

    public abstract OSSFederationToken getFederationToken();
}
