// Stand-in for com.alibaba.sdk.android.oss.OSSService of the Aliyun OSS Android SDK 1.x (not served by any registry).
// Settings are kept as given; uploads go to OSSStandIn's folder on this machine and need a valid STS token.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {

    Context context;
    String hostId;
    AccessControlList acl;
    AuthenticationType authenticationType;
    StsTokenGetter stsTokenGetter;
    long standardTimeSec;
    ClientConfiguration configuration;

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    /**
     * The host id is only stored and nothing here reads it, whereas the SDK sends its requests to
     * that host.
     */
    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public void setAuthenticationType(AuthenticationType type) {
        this.authenticationType = type;
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter getter) {
        this.stsTokenGetter = getter;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        this.standardTimeSec = epochSec;
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSData getOssData(OSSBucket bucket, String objectKey) {
        return new OSSData(this, bucket, objectKey);
    }

    public StsTokenGetter getStsTokenGetter() {
        return stsTokenGetter;
    }
}
