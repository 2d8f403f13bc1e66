/*
 * Stand-in for the IM SDK's user (com.alibaba.wukong.im.User, not served): a copy of what the
 * in-process IM stand-in (IMServer) knows of a user.
 */
package com.alibaba.wukong.im;

import java.io.Serializable;

public class User implements Serializable {

    private final long mOpenId;
    private final String mNickname;

    User(long openId, String nickname) {
        mOpenId = openId;
        mNickname = nickname;
    }

    public long openId() {
        return mOpenId;
    }

    public String nickname() {
        return mNickname;
    }
}
