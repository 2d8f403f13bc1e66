// Stand-in for com.alibaba.sdk.android.oss.model.ClientConfiguration of the Aliyun OSS Android SDK 1.x (not served by any registry).
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int connectTimeout;
    private int socketTimeout;
    private int maxConnections;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }
}
