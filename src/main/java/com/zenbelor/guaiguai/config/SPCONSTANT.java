/*
 * Key names under which per-user values are stored: user type, id, token and the time it was
 * fetched, phone, key, last selected class, logo, a second token and its request time, the
 * update-check time, the new-message notification setting and the IM open id.
 */
package com.zenbelor.guaiguai.config;

public class SPCONSTANT {
    public final static String SP_KEY_USER_TYPE = "userType";// 用户类型 老师还是家长
    public final static String SP_KEY_USER_ID = "userId";// 用户id 老师id或家长id
    public final static String SP_KEY_USER_TOKEN = "token";
    public final static String SP_KEY_USER_PHONE = "userPhone";
    public final static String SP_KEY_USER_KEY = "userKey";
    // 老师端 存最近选择的班级id
    public final static String SP_KEY_USER_SELECT_CLASS_ID = "selectClassId";
    public final static String SP_KEY_USER_LOGO = "userLogo";
    /**
     * token获取的时候的时间
     */
    public final static String SP_KEY_USER_TOKEN_TIME = "tokenTime";

    /**
     * 最近一次请求oss token的时间
     */
    public final static String SP_KEY_OSS_TOKEN_TIME = "ossTokenTime";

    public final static String SP_KEY_OSS_TOKEN = "ossToken";

    /**
     * 最近一次检测更新的时间
     */
    public final static String SP_KEY_UPDATE_CHECK_TIME = "";

    /**
     * 新消息通知
     */
    public final static String SP_KEY_NEW_MESSAGE_NOTIFY = "newMessageNotify";

    public final static String SP_KEY_IM_OPENID = "imOpenId";

}
