/*
 * Stand-in for the IM sign-in server (the service behind /r/OAuthI/* and the /reg registration;
 * not served): in-process, one per JVM, with its own app, account, SMS code and token tables.
 * Sessions are keyed by device id: a sign-in of an account from another device (or kick) revokes
 * the account's other sessions and pushes /push/kickout to them.
 * alogin checks the signature the app's backend made: lowercase hex MD5 of
 * appKey + domain + openId + nonce + timestamp + appSecret.
 */
package com.alibaba.wukong.idl.auth.server;

import android.text.TextUtils;

import com.alibaba.wukong.idl.auth.models.AdvancedLoginModel;
import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.alibaba.wukong.idl.auth.models.RefreshTokenModel;
import com.alibaba.wukong.idl.auth.models.SmsRequestModel;
import com.alibaba.wukong.idl.auth.models.TokenLoginModel;
import com.alibaba.wukong.idl.setting.models.CloudSettingModel;
import com.alibaba.wukong.idl.setting.models.CloudSettingPushModel;
import com.alibaba.wukong.idl.setting.models.RegisterModel;
import com.selrovel.idl.service.ResultError;
import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Response;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OAuthServer {
    private static final String PREFIX = "/r/OAuthI/";
    private static final String ERR_UNAUTHORIZED = String.valueOf(Constants.Status.UNAUTHORIZED.code);
    private static final String ERR_PARAM = "101002";
    private static final String ERR_NOT_LOGIN = "101004";
    private static final String ERR_NO_ACCOUNT = "110001";
    private static final String ERR_SMS_CODE = "110002";
    private static final long TOKEN_TTL = 2 * 60 * 60 * 1000L;
    private static final long SMS_TTL = 5 * 60 * 1000L;

    private static final OAuthServer sInstance = new OAuthServer();

    private static class App {
        final String secret;
        final String domain;

        App(String secret, String domain) {
            this.secret = secret;
            this.domain = domain;
        }
    }

    private static class Account {
        long openId;
        String domain;
        String openSecret;
        String mobile;
    }

    private static class Session {
        Account account;
        String appKey;
        String deviceId;
        String accessToken;
        String refreshToken;
        long expires;
        boolean online;
    }

    private static class SmsCode {
        String code;
        long expires;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, App> mApps = new HashMap<String, App>();
    /** domain/openId and domain/mobile to account */
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, Account> mMobiles = new HashMap<String, Account>();
    private final Map<String, SmsCode> mSmsCodes = new HashMap<String, SmsCode>();
    private final Map<String, Session> mAccessTokens = new HashMap<String, Session>();
    private final Map<String, Session> mRefreshTokens = new HashMap<String, Session>();
    private long mNextOpenId = 8000000001L;

    private OAuthServer() {
        mApps.put("guaiguai-im", new App("guaiguai-im-secret", "guaiguai"));
    }

    public static OAuthServer getInstance() {
        return sInstance;
    }

    /** An RPC on /r/OAuthI/<method>; headers are those the connection sends (token, did...). */
    public synchronized Object serve(String uri, Object[] args, Map<String, String> headers) throws ResultError {
        String method = uri.startsWith(PREFIX) ? uri.substring(PREFIX.length()) : "";
        switch (method) {
            case "alogin":
                return alogin((AdvancedLoginModel) args[0]);
            case "login":
                return login((LoginModel) args[0]);
            case "loginWithToken":
                return loginWithToken((TokenLoginModel) args[0]);
            case "sendLoginSms":
                sendLoginSms((SmsRequestModel) args[0]);
                return null;
            case "loginBySms":
                return loginBySms((SmsRequestModel) args[0]);
            case "refreshToken":
                return refreshToken((RefreshTokenModel) args[0]);
            case "kick":
                kick((String) args[1], headers.get("token"));
                return null;
            default:
                throw new ResultError("404", "NOT_FOUND " + uri);
        }
    }

    /** /reg: the token must be live and issued to the device and app the connection names. */
    public synchronized Response register(String token, Map<String, String> headers) {
        Session session = live(token);
        if (session == null || !session.deviceId.equals(headers.get("did"))
                || !session.appKey.equals(headers.get("appkey"))) {
            return new Response(Constants.Status.UNAUTHORIZED, "TOKEN_INVALID".getBytes(Charset.forName("UTF-8")));
        }
        session.online = true;
        Cast cast = CastFactory.getCast("p");
        CloudSettingPushModel settings = new CloudSettingPushModel();
        // this server pushes no cloud settings
        settings.cloudSettings = new ArrayList<CloudSettingModel>();
        RegisterModel model = new RegisterModel();
        model.cloudSettingBytes = cast.pack(settings);
        return new Response(Constants.Status.OK, cast.pack(model));
    }

    /** The connection signs out: its session ends. */
    public synchronized void unregister(String token) {
        Session session = mAccessTokens.get(token);
        if (session != null) {
            revoke(session);
        }
    }

    /** The openId of the registered, live session holding this token, else 0. */
    public synchronized long onlineOpenId(String token) {
        Session session = live(token);
        return session != null && session.online ? session.account.openId : 0;
    }

    /** For tests: the account's access tokens expire now; their refresh tokens stay good. */
    public synchronized void expireAccessTokens(long openId) {
        for (Session session : mAccessTokens.values()) {
            if (session.account.openId == openId) {
                session.expires = 0;
            }
        }
    }

    private OAuthModel alogin(AdvancedLoginModel model) throws ResultError {
        App app = app(model.appKey, model.domain);
        if (model.openId == 0 || TextUtils.isEmpty(model.nonce) || TextUtils.isEmpty(model.signature)) {
            throw new ResultError(ERR_PARAM, "PARAMETER_ERR");
        }
        String expected = md5(model.appKey + model.domain + model.openId + model.nonce + model.timestamp + app.secret);
        if (!expected.equals(model.signature)) {
            throw new ResultError(ERR_UNAUTHORIZED, "SIGNATURE_ERR");
        }
        Account account = mAccounts.get(model.domain + "/" + model.openId);
        if (account == null) {
            account = newAccount(model.domain, model.openId);
        }
        return signIn(account, model.appKey, model.deviceId);
    }

    private OAuthModel login(LoginModel model) throws ResultError {
        checkSecret(app(model.appKey, model.domain), model.appSecret);
        if (model.openId == 0 || TextUtils.isEmpty(model.openSecret)) {
            throw new ResultError(ERR_PARAM, "PARAMETER_ERR");
        }
        Account account = mAccounts.get(model.domain + "/" + model.openId);
        if (account == null) {
            if (!model.withRegister) {
                throw new ResultError(ERR_NO_ACCOUNT, "ACCOUNT_NOT_EXIST");
            }
            account = newAccount(model.domain, model.openId);
            account.openSecret = model.openSecret;
        } else if (!model.openSecret.equals(account.openSecret)) {
            throw new ResultError(ERR_UNAUTHORIZED, "OPEN_SECRET_ERR");
        }
        return signIn(account, model.appKey, model.deviceId);
    }

    /** The secret token is a refresh token issued earlier for that domain. */
    private OAuthModel loginWithToken(TokenLoginModel model) throws ResultError {
        app(model.appKey, model.domain);
        Session session = model.secretToken == null ? null : mRefreshTokens.get(model.secretToken);
        if (session == null || !session.account.domain.equals(model.domain)) {
            throw new ResultError(ERR_UNAUTHORIZED, "SECRET_TOKEN_ERR");
        }
        return signIn(session.account, model.appKey, model.deviceId);
    }

    /** The code goes to the phone: this server's log. */
    private void sendLoginSms(SmsRequestModel model) throws ResultError {
        checkSecret(app(model.appKey, model.domain), model.appSecret);
        if (TextUtils.isEmpty(model.mobile)) {
            throw new ResultError(ERR_PARAM, "PARAMETER_ERR");
        }
        SmsCode sms = new SmsCode();
        sms.code = String.format("%06d", mRandom.nextInt(1000000));
        sms.expires = System.currentTimeMillis() + SMS_TTL;
        mSmsCodes.put(model.domain + "/" + model.mobile, sms);
        System.out.println("[IM sign-in] SMS to " + model.mobile + ": " + sms.code);
    }

    private OAuthModel loginBySms(SmsRequestModel model) throws ResultError {
        checkSecret(app(model.appKey, model.domain), model.appSecret);
        String key = model.domain + "/" + model.mobile;
        SmsCode sms = mSmsCodes.get(key);
        if (sms == null || sms.expires < System.currentTimeMillis() || !sms.code.equals(model.code)) {
            throw new ResultError(ERR_SMS_CODE, "SMS_CODE_ERR");
        }
        mSmsCodes.remove(key);
        Account account = mMobiles.get(key);
        if (account == null) {
            while (mAccounts.containsKey(model.domain + "/" + mNextOpenId)) {
                mNextOpenId++;
            }
            account = newAccount(model.domain, mNextOpenId);
            account.mobile = model.mobile;
            mMobiles.put(key, account);
        }
        return signIn(account, model.appKey, model.deviceId);
    }

    /** Rotates both tokens of the session the refresh token belongs to, on its own device only. */
    private OAuthModel refreshToken(RefreshTokenModel model) throws ResultError {
        Session session = model.refreshToken == null ? null : mRefreshTokens.get(model.refreshToken);
        if (session == null || !session.deviceId.equals(model.deviceId) || !session.appKey.equals(model.appKey)) {
            throw new ResultError(ERR_UNAUTHORIZED, "REFRESH_TOKEN_ERR");
        }
        revoke(session);
        return issue(session.account, session.appKey, session.deviceId);
    }

    /** The caller's account is signed out on every other device. An expired token is UNAUTHORIZED. */
    private void kick(String reason, String token) throws ResultError {
        Session caller = live(token);
        if (caller == null) {
            throw mAccessTokens.containsKey(token) ? new ResultError(ERR_UNAUTHORIZED, "TOKEN_EXPIRED")
                    : new ResultError(ERR_NOT_LOGIN, "NOT_LOGIN");
        }
        kickOthers(caller.account, caller.deviceId, reason);
    }

    private OAuthModel signIn(Account account, String appKey, String deviceId) throws ResultError {
        if (TextUtils.isEmpty(deviceId)) {
            throw new ResultError(ERR_PARAM, "PARAMETER_ERR");
        }
        kickOthers(account, deviceId, "账号在别处登录了");
        for (Session session : sessionsOf(account)) {
            revoke(session);
        }
        return issue(account, appKey, deviceId);
    }

    private void kickOthers(Account account, String deviceId, String reason) {
        for (Session session : sessionsOf(account)) {
            if (!session.deviceId.equals(deviceId)) {
                if (session.online) {
                    // pushed while the session is still live, so the connection still holds it
                    LWP.push(account.openId, "/push/kickout", "{\"reason\":" + JSONObject.quote(reason) + "}");
                }
                revoke(session);
            }
        }
    }

    private OAuthModel issue(Account account, String appKey, String deviceId) {
        Session session = new Session();
        session.account = account;
        session.appKey = appKey;
        session.deviceId = deviceId;
        session.accessToken = newToken();
        session.refreshToken = newToken();
        session.expires = System.currentTimeMillis() + TOKEN_TTL;
        mAccessTokens.put(session.accessToken, session);
        mRefreshTokens.put(session.refreshToken, session);
        OAuthModel model = new OAuthModel();
        model.openId = account.openId;
        model.accessToken = session.accessToken;
        model.refreshToken = session.refreshToken;
        return model;
    }

    private void revoke(Session session) {
        session.online = false;
        mAccessTokens.remove(session.accessToken);
        mRefreshTokens.remove(session.refreshToken);
    }

    private List<Session> sessionsOf(Account account) {
        List<Session> sessions = new ArrayList<Session>();
        for (Session session : mAccessTokens.values()) {
            if (session.account == account) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    private Session live(String token) {
        Session session = token == null ? null : mAccessTokens.get(token);
        return session != null && session.expires > System.currentTimeMillis() ? session : null;
    }

    private Account newAccount(String domain, long openId) {
        Account account = new Account();
        account.domain = domain;
        account.openId = openId;
        mAccounts.put(domain + "/" + openId, account);
        return account;
    }

    private App app(String appKey, String domain) throws ResultError {
        App app = appKey == null ? null : mApps.get(appKey);
        if (app == null) {
            throw new ResultError(ERR_PARAM, "PARAMETER_ERR: unknown appKey");
        }
        if (!app.domain.equals(domain)) {
            throw new ResultError(ERR_PARAM, "PARAMETER_ERR: unknown domain");
        }
        return app;
    }

    private static void checkSecret(App app, String appSecret) throws ResultError {
        if (!app.secret.equals(appSecret)) {
            throw new ResultError(ERR_UNAUTHORIZED, "APP_SECRET_ERR");
        }
    }

    private String newToken() {
        return new BigInteger(130, mRandom).toString(32);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
