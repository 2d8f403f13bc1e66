package com.alibaba.wukong.auth;

/**
 * The signed-in IM account as the auth module reports it.
 */
public interface AuthInfo {

    enum AuthStatus {
        ONLINE, OFFLINE
    }

    long getOpenId();

    String getDomain();

    String getNickname();

    AuthStatus getStatus();

    String getMobile();
}
