package com.zenbelor.guaiguai.business;

import android.content.Context;
import android.text.TextUtils;

import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.utils.SharedPreferencesFile;
import com.zenbelor.guaiguai.business.db.DBHelper;

public class AccountManager {
    private static long mUserId;

    private static String mToken;

    public static Context getContext() {
        return MainApplication.getInstance();
    }

    public static String getKey() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getString("userKey", "");
    }
    
    public static void saveKey(String key) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putString("userKey", key);
    }
    
    public static String getPhone() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getString("userPhone", "");
    }
    
    public static void savePhone(String key) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putString("userPhone", key);
    }

    public static long getTokenTime() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getLong("tokenTime", 0);
    }
    
    public static void saveTokenTime(long time) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putLong("tokenTime", time);
    }

    public static String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
            mToken = preferences.getString("token", "");
        }
        return mToken;
    }

    public static void saveToken(String token) {
        mToken = token;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putString("token", token);
    }

    /**
     * 用户类型
     */
    public static int getUserType() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getInt("userType", 0);
    }
    
    public static void saveUserType(int userType) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putInt("userType", userType);
    }

    public static long getUserId() {
        if (mUserId==0) {
            SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
            mUserId = preferences.getLong("userId", 0);
        }
        return mUserId;
    }

    public static void saveUserId(long userId) {
        mUserId = userId;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putLong("userId", userId);
    }
    
    public static long getSelectId() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getLong("selectClassId", 0);
    }

    public static void saveSelectId(long classId) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putLong("selectClassId", classId);
    }
    
    public static long getOSSTokenTime() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getLong("ossTokenTime", 0);
    }
    
    public static void saveOSSTokenTime(long time) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putLong("ossTokenTime", time);
    }
    
    public static String getOSSToken() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getString("ossToken", "");
    }

    public static void saveOSSToken(String token) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putString("ossToken", token);
    }
    
    /**
     * IM openId
     */
    public static long getIMOpenId() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getLong("imOpenId", 0);
    }

    public static void saveIMOpenId(long imOpenId) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putLong("imOpenId", imOpenId);
    }
    
    /**
     * 新消息提醒
     */
    public static long getMessageNotify() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getInt("newMessageNotify", 1);
    }
    
    public static void saveMessageNotify(int receive) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putInt("newMessageNotify", receive);
    }
    
    /**
     * 获取更新对话日期
     */
    public static Long getUpdateTime() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getLong("", 0);
    }
    
    /**
     * 保存更新会话日期
     */
    public static void saveUpdateTime(long date) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putLong("", date);
    }
    
    /**
     * 用户头像
     */
    public static String getUserLogo() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        return preferences.getString("userLogo", "");
    }

    public static void saveUserLogo(String userLogo) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putString("userLogo", userLogo);
    }
    
    public static void saveInfo(long userId, String key, String token, long tokenTime, int userType, String userPhone) {
        mUserId = userId;
        mToken = token;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.putString("userKey", key);
        preferences.putString("userPhone", userPhone);
        preferences.putLong("userId", userId);
        preferences.putString("token", token);
        preferences.putLong("tokenTime", tokenTime);
        preferences.putInt("userType", userType);
        preferences.remove("newMessageNotify");
    }
    
    public static void clearUserInfo() {
        mToken = "";
        mUserId = 0;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), "guaiguai");
        preferences.remove("userKey");
        preferences.remove("userPhone");
        preferences.remove("userId");
        preferences.remove("userType");
        preferences.remove("token");
        preferences.remove("tokenTime");
        preferences.remove("ossTokenTime");
        preferences.remove("ossToken");
        preferences.remove("imOpenId");
        preferences.remove("newMessageNotify");
        preferences.remove("userLogo");
        new Thread() {
            @Override
            public void run() {
                PushManager.getInstance().clearAllNewDynamicMessage();
                PushManager.getInstance().clearNewNotice();
                DBHelper.getInstance().deleteConfirmInfoList();
            }
        }.start();
    }

    public static boolean isLogin() {
        boolean result = false;
        String token = getToken();
        int type = getUserType();
        if(type!=0 && !TextUtils.isEmpty(token)) {
            result = true;
        }
        return result;
    }

    public static void logout() {
        clearUserInfo();
    }
}
