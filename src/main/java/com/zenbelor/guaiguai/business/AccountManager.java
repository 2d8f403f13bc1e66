/*
 * Keeps the signed-in user's state in one SharedPreferences-backed file, Constant.SP_USER_INFO,
 * and each getter or setter opens a fresh SharedPreferencesFile on the application context. The
 * token and user id are also held in static fields as a memory cache. Their getters load from the
 * file when the field is empty or zero, and saveToken, saveUserId, saveInfo and clearUserInfo
 * update both the fields and the file. isLogin requires both a non-empty token and a non-zero user
 * type. clearUserInfo removes the login, OSS token, IM, notify and logo keys, then clears stored
 * push messages and confirm records on a background thread.
 */
package com.zenbelor.guaiguai.business;

import android.content.Context;
import android.text.TextUtils;

import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.config.SPCONSTANT;
import com.zenbelor.guaiguai.utils.SharedPreferencesFile;
import com.zenbelor.guaiguai.business.db.DBHelper;

public class AccountManager {
    /**
     * In-memory copy of the user id; 0 means not loaded, so a stored id of 0 is read from the file
     * on every call.
     */
    private static long mUserId;

    /**
     * In-memory copy of the login token; null or "" means not loaded.
     */
    private static String mToken;

    /**
     * Uses the application instance as the context, so callers need no Activity.
     */
    public static Context getContext() {
        return MainApplication.getInstance();
    }

    /**
     * Returns "" when no key has been saved.
     */
    public static String getKey() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        return preferences.getString(SPCONSTANT.SP_KEY_USER_KEY, "");
    }
    
    public static void saveKey(String key) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putString(SPCONSTANT.SP_KEY_USER_KEY, key);
    }
    
    public static String getPhone() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        return preferences.getString(SPCONSTANT.SP_KEY_USER_PHONE, "");
    }
    
    public static void savePhone(String key) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putString(SPCONSTANT.SP_KEY_USER_PHONE, key);
    }

    public static long getTokenTime() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        return preferences.getLong(SPCONSTANT.SP_KEY_USER_TOKEN_TIME, 0);
    }
    
    public static void saveTokenTime(long time) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putLong(SPCONSTANT.SP_KEY_USER_TOKEN_TIME, time);
    }

    public static String getToken() {
        // If the stored token is also empty, mToken stays "" and the file is read again on the
        // next call.
        if (TextUtils.isEmpty(mToken)) {
            SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
            mToken = preferences.getString(SPCONSTANT.SP_KEY_USER_TOKEN, "");
        }
        return mToken;
    }

    /**
     * The field is set before the file is written, so getToken returns the new value at once.
     */
    public static void saveToken(String token) {
        mToken = token;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putString(SPCONSTANT.SP_KEY_USER_TOKEN, token);
    }

    /**
     * 用户类型
     */
    public static int getUserType() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        // The default 0 means no user type, and isLogin treats that as logged out.
        return preferences.getInt(SPCONSTANT.SP_KEY_USER_TYPE, 0);
    }
    
    public static void saveUserType(int userType) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putInt(SPCONSTANT.SP_KEY_USER_TYPE, userType);
    }

    public static long getUserId() {
        if (mUserId==0) {
            SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
            mUserId = preferences.getLong(SPCONSTANT.SP_KEY_USER_ID, 0);
        }
        return mUserId;
    }

    public static void saveUserId(long userId) {
        mUserId = userId;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putLong(SPCONSTANT.SP_KEY_USER_ID, userId);
    }
    
    public static long getSelectId() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        return preferences.getLong(SPCONSTANT.SP_KEY_USER_SELECT_CLASS_ID, 0);
    }

    public static void saveSelectId(long classId) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putLong(SPCONSTANT.SP_KEY_USER_SELECT_CLASS_ID, classId);
    }
    
    /**
     * Time in milliseconds of the last OSS token fetch, or 0 when missing, which makes BaseService
     * fetch a new token.
     */
    public static long getOSSTokenTime() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        return preferences.getLong(SPCONSTANT.SP_KEY_OSS_TOKEN_TIME, 0);
    }
    
    public static void saveOSSTokenTime(long time) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putLong(SPCONSTANT.SP_KEY_OSS_TOKEN_TIME, time);
    }
    
    public static String getOSSToken() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        // Holds the four OSS credential fields joined by "=_=", or "" when none are cached.
        return preferences.getString(SPCONSTANT.SP_KEY_OSS_TOKEN, "");
    }

    public static void saveOSSToken(String token) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putString(SPCONSTANT.SP_KEY_OSS_TOKEN, token);
    }
    
    /**
     * IM openId
     */
    public static long getIMOpenId() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        // Defaults to 0 when no IM open id has been saved.
        return preferences.getLong(SPCONSTANT.SP_KEY_IM_OPENID, 0);
    }

    public static void saveIMOpenId(long imOpenId) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putLong(SPCONSTANT.SP_KEY_IM_OPENID, imOpenId);
    }
    
    /**
     * 新消息提醒
     */
    public static long getMessageNotify() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        // Reads an int and widens it to long; the default 1 keeps notifications on until a value
        // is saved, and PushManager shows notice notifications only while it is above 0.
        return preferences.getInt(SPCONSTANT.SP_KEY_NEW_MESSAGE_NOTIFY, 1);
    }
    
    public static void saveMessageNotify(int receive) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putInt(SPCONSTANT.SP_KEY_NEW_MESSAGE_NOTIFY, receive);
    }
    
    /**
     * 获取更新对话日期
     */
    public static Long getUpdateTime() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        // The long read is autoboxed into the Long return value, which is 0 when unset.
        return preferences.getLong(SPCONSTANT.SP_KEY_UPDATE_CHECK_TIME, 0);
    }
    
    /**
     * 保存更新会话日期
     */
    public static void saveUpdateTime(long date) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putLong(SPCONSTANT.SP_KEY_UPDATE_CHECK_TIME, date);
    }
    
    /**
     * 用户头像
     */
    public static String getUserLogo() {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        return preferences.getString(SPCONSTANT.SP_KEY_USER_LOGO, "");
    }

    public static void saveUserLogo(String userLogo) {
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putString(SPCONSTANT.SP_KEY_USER_LOGO, userLogo);
    }
    
    /**
     * Writes every login field in one call and removes the notify key, so a new login returns to
     * the default of 1. OSS token, logo and IM id are left as they are.
     */
    public static void saveInfo(long userId, String key, String token, long tokenTime, int userType, String userPhone) {
        mUserId = userId;
        mToken = token;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.putString(SPCONSTANT.SP_KEY_USER_KEY, key);
        preferences.putString(SPCONSTANT.SP_KEY_USER_PHONE, userPhone);
        preferences.putLong(SPCONSTANT.SP_KEY_USER_ID, userId);
        preferences.putString(SPCONSTANT.SP_KEY_USER_TOKEN, token);
        preferences.putLong(SPCONSTANT.SP_KEY_USER_TOKEN_TIME, tokenTime);
        preferences.putInt(SPCONSTANT.SP_KEY_USER_TYPE, userType);
        preferences.remove(SPCONSTANT.SP_KEY_NEW_MESSAGE_NOTIFY);
    }
    
    public static void clearUserInfo() {
        // Memory fields are reset before the keys are removed, so getters can no longer return the
        // old token or id.
        mToken = "";
        mUserId = 0;
        SharedPreferencesFile preferences = new SharedPreferencesFile(getContext(), Constant.SP_USER_INFO);
        preferences.remove(SPCONSTANT.SP_KEY_USER_KEY);
        preferences.remove(SPCONSTANT.SP_KEY_USER_PHONE);
        preferences.remove(SPCONSTANT.SP_KEY_USER_ID);
        preferences.remove(SPCONSTANT.SP_KEY_USER_TYPE);
        preferences.remove(SPCONSTANT.SP_KEY_USER_TOKEN);
        preferences.remove(SPCONSTANT.SP_KEY_USER_TOKEN_TIME);
        preferences.remove(SPCONSTANT.SP_KEY_OSS_TOKEN_TIME);
        preferences.remove(SPCONSTANT.SP_KEY_OSS_TOKEN);
        preferences.remove(SPCONSTANT.SP_KEY_IM_OPENID);
        preferences.remove(SPCONSTANT.SP_KEY_NEW_MESSAGE_NOTIFY);
        preferences.remove(SPCONSTANT.SP_KEY_USER_LOGO);
        // The database deletes run on a new thread, so this method returns before they finish.
        new Thread() {
            @Override
            public void run() {
                PushManager.getInstance().clearAllNewDynamicMessage();
                PushManager.getInstance().clearNewNotice();
                DBHelper.getInstance().deleteConfirmInfoList();
            }
        }.start();
    }

    /**
     * For example, type 2 with token "abc" returns true, while type 0 or an empty token returns
     * false.
     */
    public static boolean isLogin() {
        boolean result = false;
        String token = getToken();
        int type = getUserType();
        if(type!=0 && !TextUtils.isEmpty(token)) {
            result = true;
        }
        return result;
    }

    /**
     * Logging out is exactly clearUserInfo.
     */
    public static void logout() {
        clearUserInfo();
    }
}
