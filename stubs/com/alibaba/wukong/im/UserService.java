/*
 * Stand-in for the IM SDK's user service (com.alibaba.wukong.im.UserService, not served): reads
 * users from the in-process IM stand-in (IMServer).
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

public final class UserService {

    UserService() {
    }

    public void getUser(Callback<User> callback, Long openId) {
        IMServer.getUser(callback, openId);
    }
}
