/*
 * Holds the signed-in identity as a mutable object: classes in this package write the
 * package-private fields, and callers read them through AuthInfo. It starts OFFLINE.
 */
package com.alibaba.wukong.auth.impl;

import com.alibaba.wukong.auth.AuthInfo;

public class AuthInfoImpl implements AuthInfo {
    long mOpenId;
    String mDomain;
    String mNickname;
    String mMobile;
    AuthStatus mStatus = AuthStatus.OFFLINE;

    @Override
    public long getOpenId() {
        return mOpenId;
    }

    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public String getNickname() {
        return mNickname;
    }

    @Override
    public AuthStatus getStatus() {
        return mStatus;
    }

    @Override
    public String getMobile() {
        return mMobile;
    }

    /**
     * Resets every field to its initial state: zero id, null strings and OFFLINE.
     */
    void clear() {
        mOpenId = 0L;
        mDomain = null;
        mNickname = null;
        mMobile = null;
        mStatus = AuthStatus.OFFLINE;
    }
}
