package com.alibaba.wukong.demo.util;

import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;

public class DemoUtil {

    /**
     * The openId signed in to IM, or 0 when there is none.
     */
    public static long currentOpenId() {
        AuthInfo info = AuthService.getInstance().latestAuthInfo();
        return info == null ? 0 : info.getOpenId();
    }

    /**
     * No screen of the app shows a progress dialog through this class, so there is none to close.
     */
    public static void dismissProgressDialog() {
    }
}
