/*
 * Converts the public login, SMS and refresh parameters into request models. Each builder copies
 * the caller's fields and adds the app key from WKManager and a DeviceId value taken from the
 * context. A lenient integer parser sits alongside them.
 */
package com.alibaba.wukong.auth.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.auth.DeviceId;
import com.alibaba.wukong.idl.auth.models.AdvancedLoginModel;
import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.RefreshTokenModel;
import com.alibaba.wukong.idl.auth.models.SmsRequestModel;
import com.alibaba.wukong.idl.auth.models.TokenLoginModel;

public class AuthUtil {

    public static TokenLoginModel buildTokenLoginModel(LoginParam param, Context context) {
        TokenLoginModel model = new TokenLoginModel();

        // Fields are copied without null checks, so a null param throws NullPointerException.
        model.domain = param.domain;
        model.appKey = WKManager.getAppKey(context);
        model.secretToken = param.secretToken;
        // Every builder here except the refresh one uses this two-argument DeviceId.get form.
        model.deviceId = DeviceId.get(context, true);
        return model;
    }

    public static LoginModel buildLoginModel(AuthParam param, Context context, boolean register) {
        LoginModel model = new LoginModel();

        model.org = param.org;
        model.domain = param.domain;
        model.openId = param.openId;
        model.openSecret = param.openSecret;
        model.appKey = WKManager.getAppKey(context);
        model.appSecret = param.appSecret;
        model.deviceId = DeviceId.get(context, true);
        // Carries the caller's register flag, true for registration and false for a plain login.
        model.withRegister = register;
        return model;
    }

    public static RefreshTokenModel buildRefreshTokenModel(String refreshToken, Context context) {
        RefreshTokenModel model = new RefreshTokenModel();

        model.refreshToken = refreshToken;
        model.appKey = WKManager.getAppKey(context);
        // Refresh uses the single-argument DeviceId.get, unlike the other builders.
        model.deviceId = DeviceId.get(context);

        return model;
    }

    public static SmsRequestModel buildSmsRequestModel(SmsParam param, Context context) {
        SmsRequestModel model = new SmsRequestModel();

        model.org = param.org;
        model.domain = param.domain;
        model.appKey = WKManager.getAppKey(context);
        model.appSecret = param.appSecret;
        model.code = param.code;
        model.mobile = param.mobile;
        model.deviceId = DeviceId.get(context, true);

        return model;
    }

    public static AdvancedLoginModel buildALoginModel(ALoginParam param, Context context) {
        AdvancedLoginModel model = new AdvancedLoginModel();

        model.domain = param.domain;
        model.openId = param.openId;
        model.nonce = param.nonce;
        model.timestamp = param.timestamp;
        model.appKey = WKManager.getAppKey(context);
        model.signature = param.signature;
        model.deviceId = DeviceId.get(context, true);
        return model;
    }

    /**
     * Returns 0 instead of failing: null and "" skip parsing because TextUtils.isEmpty treats both
     * as empty, and "12" gives 12 while "abc" or the out-of-range "99999999999" throw
     * NumberFormatException and give 0.
     */
    public static int toInt(String digital) {
        int value = 0;
        if (!TextUtils.isEmpty(digital)) {
            try {
                value = Integer.parseInt(digital);
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        return value;
    }
}
