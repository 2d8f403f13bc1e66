/*
 * Drives client sign-in against a remote OAuth service and keeps the resulting session state. Most
 * login entry points validate their parameters, mark the provider as logging in, and send an RPC
 * whose reply goes to AuthCallback; directLogin instead stores caller-supplied tokens itself.
 * Either way the access token is then handed to LWP.tokenChanged through subscribe, whose reply
 * settles the outcome: success broadcasts a login, and failure either refreshes the token, keeps
 * an offline session for auto-login, or logs out. mStatus, mRefreshRunning, mToken and authInfo
 * are shared with these asynchronous callbacks, while PrefsTools persists the token and identity
 * across runs.
 */
package com.alibaba.wukong.auth.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.auth.TokenParam;
import com.alibaba.wukong.auth.DeviceId;
import com.alibaba.wukong.idl.auth.client.OAuthIService;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.alibaba.wukong.idl.setting.models.CloudSettingModel;
import com.alibaba.wukong.idl.setting.models.CloudSettingPushModel;
import com.alibaba.wukong.idl.setting.models.RegisterModel;
import com.alibaba.wukong.rpc.RequestCallback;
import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.settings.CloudSettingImpl;
import com.alibaba.wukong.settings.CloudSettingPref;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Response;

import java.util.ArrayList;

public class DefaultAuthProvider {
    private static final String TAG = "DefaultAuthProvider";
    /**
     * Cached access token. getAccessToken fills it from the stored token when it is empty, and
     * login success, refresh success and directLogin overwrite it.
     */
    private String mToken;

    /**
     * 登录状态
     */
    enum LoginStatus {
        /**
         * Within this class the numeric codes are read only by the log line in logout.
         */
        UNKNOWN(0), SUCCESS(1), FAILED(-1), LOGINING(2);

        private int status;

        LoginStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Volatile so that the LOGINING checks made outside the lock see writes made by callback
     * threads.
     */
    private volatile LoginStatus mStatus = LoginStatus.UNKNOWN;

    /**
     * Blocks overlapping refreshes. It is cleared when no refresh token is stored, when the
     * refresh RPC fails, and at the end of every subscribe reply.
     */
    private volatile boolean mRefreshRunning = false;

    /**
     * Identity handed to callers. It is filled in stages: domain and nickname at login start,
     * openId on RPC success, and online or offline status after subscribe. getLatestAuthInfo may
     * replace it with the stored copy.
     */
    private AuthInfoImpl authInfo = new AuthInfoImpl();

    private Context mContext;

    /**
     * The PrefsTools singleton is initialised here, so the provider must exist before any method
     * that reads or writes stored tokens is used.
     */
    public DefaultAuthProvider(Context context) {
        mContext = context;
        PrefsTools.getInstance().init(mContext);
    }

    /**
     * Errors come back through the callback: "100" while another login is running, or "101002"
     * with the first failed check. The RPC reply is handled by AuthCallback.
     */
    public void login(LoginParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");

        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100", "TRYING_ERR, login is running");
            return;
        }

        // Check login parameters
        String errors = checkParam(param);
        if (errors != null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: " + errors);
            return;
        }

        synchronized (this) {
            // LOGINING is set before the request, so later login calls are refused until
            // AuthCallback or the subscribe reply resolves the state.
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;
            authInfo.mNickname = param.nickname;
            RequestCallback<OAuthModel> rpcHandler = new RequestCallback<OAuthModel>(new AuthCallback(callback)) {
            };
            ServiceFactory.get(OAuthIService.class).loginWithToken(AuthUtil.buildTokenLoginModel(param, mContext),
                    rpcHandler);
        }

    }

    /**
     * Same flow as login, but it validates with checkAuthParam and passes isReg on to the model
     * built by AuthUtil.buildLoginModel.
     */
    public void loginWithRegister(AuthParam param, boolean isReg, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");

        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100", "TRYING_ERR, login is running");
            return;
        }

        // Check login parameters
        String errors = checkAuthParam(param);
        if (errors != null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: " + errors);
            return;
        }

        synchronized (this) {
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;
            authInfo.mNickname = param.nickname;
            RequestCallback<OAuthModel> rpcHandler = new RequestCallback<OAuthModel>(new AuthCallback(callback)) {
            };
            ServiceFactory.get(OAuthIService.class).login(AuthUtil.buildLoginModel(param, mContext, isReg), rpcHandler);
        }

    }

    /**
     * Signature-based variant of login. Unlike the other paths, it records only the domain and
     * leaves the nickname unchanged.
     */
    public void advancedLogin(ALoginParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");

        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100", "TRYING_ERR, login is running");
            return;
        }

        // Check login parameters
        String errors = checkALoginParam(param);
        if (errors != null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: " + errors);
            return;
        }

        synchronized (this) {
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;
            RequestCallback<OAuthModel> rpcHandler = new RequestCallback<OAuthModel>(new AuthCallback(callback)) {
            };
            ServiceFactory.get(OAuthIService.class).alogin(AuthUtil.buildALoginModel(param, mContext), rpcHandler);
        }

    }

    /**
     * Neither checks nor changes the login state. The RPC result goes straight to the caller's
     * callback.
     */
    public void sendLoginSms(SmsParam param, Callback<Void> callback) {
        Log.v(TAG, "send sms ...");

        // Check sms parameters
        String errors = checkSmsParam(param);
        if (errors != null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: " + errors);
            return;
        }

        RequestCallback<Void> rpcHandler = new RequestCallback<Void>(callback, true) {
        };
        ServiceFactory.get(OAuthIService.class).sendLoginSms(AuthUtil.buildSmsRequestModel(param, mContext), rpcHandler);

    }

    /**
     * Shares checkSmsParam with sendLoginSms and records the mobile number before the RPC.
     */
    public void loginBySms(SmsParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");

        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100", "TRYING_ERR, login is running");
            return;
        }

        // Check sms parameters
        String errors = checkSmsParam(param);
        if (errors != null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: " + errors);
            return;
        }

        synchronized (this) {
            mStatus = LoginStatus.LOGINING;
            authInfo.mDomain = param.domain;
            authInfo.mMobile = param.mobile;
            RequestCallback<OAuthModel> rpcHandler = new RequestCallback<OAuthModel>(new AuthCallback(callback)) {
            };
            ServiceFactory.get(OAuthIService.class).loginBySms(AuthUtil.buildSmsRequestModel(param, mContext),
                    rpcHandler);
        }

    }

    /**
     * Skips the OAuth RPC: the caller's tokens are stored as if a login had returned them, then
     * subscribed with needRefresh true, so a rejected access token leads to refreshToken using the
     * supplied refresh token.
     */
    public void directLogin(TokenParam param, Callback<AuthInfo> callback) {
        Log.v(TAG, "login start ...");

        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login is running");
            CallbackUtils.onException(callback, "100", "TRYING_ERR, login is running");
            return;
        }

        // Unlike the other paths, a failure here reports no detail after the error prefix.
        if (param == null || TextUtils.isEmpty(param.domain) || param.openId == 0 || TextUtils.isEmpty(param.accessToken)
                || TextUtils.isEmpty(param.refreshToken)) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: ");
            return;
        }

        mStatus = LoginStatus.LOGINING;

        OAuthModel oauthModel = new OAuthModel();
        authInfo.mOpenId = param.openId;
        authInfo.mDomain = param.domain;
        mToken = oauthModel.accessToken = param.accessToken;
        oauthModel.refreshToken = param.refreshToken;
        PrefsTools.getInstance().storeToken(oauthModel);
        PrefsTools.getInstance().storeAuthInfo(authInfo);
        subscribe(param.accessToken, false, true, callback);

    }

    /**
     * Returns only the first failed check, as a message with a leading space that is appended
     * after "PARAMETER_ERR:"; null means the parameters are valid. Example: a non-null param with
     * domain "a" and openId 0 yields " openId can not be zero".
     */
    private String checkParam(LoginParam param) {
        return (param == null ? " login param is null"
                : (TextUtils.isEmpty(param.domain) ? " domain is empty"
                        : (param.openId == 0 ? " openId can not be zero"
                                : TextUtils.isEmpty(param.secretToken) ? " secretToken is empty" : null)));
    }

    /**
     * The org, domain and appSecret checks come first, then openId, then openSecret.
     */
    private String checkAuthParam(AuthParam param) {
        return param == null ? " register param is null"
                : checkLoginParam(param.org, param.domain, param.appSecret) != null ? checkLoginParam(param.org,
                        param.domain, param.appSecret) : (param.openId == 0 ? " openId can not be zero"
                        : TextUtils.isEmpty(param.openSecret) ? " openSecret is empty" : null);
    }

    /**
     * Shared by sendLoginSms and loginBySms; the mobile number is checked only after the org,
     * domain and appSecret checks pass.
     */
    private String checkSmsParam(SmsParam param) {
        return param == null ? " sms param is null" : checkLoginParam(param.org, param.domain, param.appSecret) != null ? checkLoginParam(
                param.org, param.domain, param.appSecret) : TextUtils.isEmpty(param.mobile) ? " mobile is empty" : null;
    }

    /**
     * Checks org, then domain, then appSecret, and reports the first empty one.
     */
    private String checkLoginParam(String org, String domain, String appSecret) {
        return TextUtils.isEmpty(org) ? " org is empty"
                : (TextUtils.isEmpty(domain) ? " domain is empty" : (TextUtils.isEmpty(appSecret) ? " appSecret is empty"
                        : null));
    }

    /**
     * Same order as checkParam, with signature checked in place of secretToken.
     */
    private String checkALoginParam(ALoginParam param) {
        return (param == null ? " login param is null"
                : (TextUtils.isEmpty(param.domain) ? " domain is empty"
                        : (param.openId == 0 ? " openId can not be zero"
                                : TextUtils.isEmpty(param.signature) ? " signature is empty" : null)));
    }

    /**
     * Clears the stored and in-memory auth data. The LOGOUT broadcast goes out only if the session
     * was SUCCESS, so isLogin must be read before mStatus is set to FAILED; reversing these lines
     * would suppress the broadcast.
     */
    public synchronized void logout() {
        Log.v(TAG, "logout success, status: " + mStatus.getStatus());
        PrefsTools.getInstance().clearAuthData();
        authInfo.clear();
        if (isLogin()) {
            sendBroadcast("com.alibaba.wukong.auth.LOGOUT");
        }
        mStatus = LoginStatus.FAILED;

    }

    /**
     * Same cleanup as logout but sends no LOGOUT broadcast.
     */
    void kickOut() {
        Log.v(TAG, "kickOut success.");
        PrefsTools.getInstance().clearAuthData();
        authInfo.clear();
        mStatus = LoginStatus.FAILED;
    }

    public boolean isLogin() {
        return mStatus == LoginStatus.SUCCESS;
    }

    /**
     * Exchanges the stored refresh token for new tokens. On success the new access token is
     * subscribed with needRefresh false, so a second rejection logs out instead of starting
     * another refresh.
     */
    public void refreshToken() {

        if (mRefreshRunning) {
            Log.v(TAG, "refresh is running");
            return;
        }

        synchronized (this) {
            mRefreshRunning = true;
            // Retrieve stored token
            OAuthModel model = PrefsTools.getInstance().getToken();
            String refreshToken = model == null ? null : model.refreshToken;
            // With no refresh token nothing can restore the session, so the flag is released and
            // the user is logged out.
            if (TextUtils.isEmpty(refreshToken)) {
                mRefreshRunning = false;
                logout();
                Log.w(TAG, "refresh failed, token is empty");
                return;
            }

            Callback<OAuthModel> callback = new Callback<OAuthModel>() {

                @Override
                public void onSuccess(OAuthModel t) {
                    Log.v(TAG, "refresh success.");
                    mToken = t.accessToken;
                    PrefsTools.getInstance().storeToken(t);
                    // This path passes a null callback, so the only outcome is the state change
                    // made by subscribe.
                    subscribe(t.accessToken, false, false, null);
                }

                @Override
                public void onException(String code, String reason) {
                    Log.v(TAG, "refresh failed, " + code + " " + reason);
                    mRefreshRunning = false;

                    int error = AuthUtil.toInt(code);

                    // UNAUTHORIZED, codes 101002 and 101004, and any code of 110000 or above end
                    // the session. Example: "110005" logs out, while other codes keep the session
                    // but mark it offline.
                    if (Constants.Status.UNAUTHORIZED.code == error || error >= 110000 || error == 101002
                            || error == 101004) {
                        logout();
                    } else {
                        authInfo.mStatus = AuthInfo.AuthStatus.OFFLINE;
                        // A login waiting on this refresh has failed, so later logins are not
                        // refused as running.
                        if (mStatus == LoginStatus.LOGINING) {
                            mStatus = LoginStatus.FAILED;
                        }
                    }
                }

                @Override
                public void onProgress(OAuthModel data, int progress) {
                }
            };

            RequestCallback<OAuthModel> rpcHandler = new RequestCallback<OAuthModel>(callback) {
            };
            ServiceFactory.get(OAuthIService.class).refreshToken(AuthUtil.buildRefreshTokenModel(refreshToken, mContext),
                    rpcHandler);
        }

    }

    /**
     * An openId of 0 means nothing is held in memory, so the stored info is loaded and adopted.
     * Returns null when neither copy has a nonzero openId. The common case skips the lock.
     */
    public AuthInfoImpl getLatestAuthInfo() {
        if (authInfo.getOpenId() == 0) {
            synchronized (this) {
                AuthInfoImpl info = PrefsTools.getInstance().getAuthInfo();
                if (info == null || info.mOpenId == 0) {
                    return null;
                } else {
                    this.authInfo = info;
                }
            }
        }
        return authInfo;
    }

    void sendBroadcast(String action) {
        // The broadcast is local, so only receivers registered with this LocalBroadcastManager get
        // it.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent(action);
        mgr.sendBroadcast(intent);
    }

    /**
     * Resumes a stored session without calling the OAuth service. Skipped while a login is
     * running; otherwise any mismatch falls through to logout.
     */
    public void autoLogin(long openId) {

        Log.v(TAG, "auth login start ...");

        if (mStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "auth login running");
            return;
        }

        synchronized (this) {

            // The do-while(false) lets each failed check break straight to logout, and the success
            // path returns before it.
            do {
                AuthInfoImpl info;
                // Needs a nonzero openId that matches the stored identity; a different user's
                // stored session is discarded.
                if (openId == 0 || (info = getLatestAuthInfo()) == null || info.mOpenId != openId) break;

                String accessToken = getAccessToken();
                if (TextUtils.isEmpty(accessToken)) {
                    Log.v(TAG, "auto login failed, token is empty");
                    break;
                }

                // SUCCESS is set before subscribing, so the session is usable at once. As a result
                // the OK branch in subscribe sees isLogin already true and sends no LOGIN
                // broadcast for auto-login.
                mStatus = LoginStatus.SUCCESS;
                subscribe(accessToken, true, true, null);
                return;

            } while (false);

            logout();
        }

    }

    /**
     * Ignores empty tokens. Uses needRefresh true and no callback, so a rejection triggers
     * refreshToken.
     */
    public void subscribe(String token) {
        if (!TextUtils.isEmpty(token)) {
            subscribe(token, false, true, null);
        }
    }

    /**
     * autoLogin keeps an offline session on any failure except UNAUTHORIZED. needRefresh chooses
     * between refreshing the token and logging out. The callback is notified on OK or when logging
     * out here, but not when a refresh is started.
     */
    private void subscribe(String token, final boolean autoLogin, final boolean needRefresh, final Callback<AuthInfo> callback) {
        LWP.tokenChanged(token, new Reply<Response>() {

            @Override
            public void on(Response response) {
                final Constants.Status status = response.status();

                // Runs for every reply, whatever its status, so settings carried in a failed reply
                // are merged too.
                preloadCloudSetting(response);

                if (status == Constants.Status.OK) {
                    Log.v(TAG, "subscribe success.");
                    authInfo.mStatus = AuthInfo.AuthStatus.ONLINE;
                    // LOGIN is broadcast only on a transition into SUCCESS, not for an already
                    // logged-in session.
                    if (!isLogin()) {
                        mStatus = LoginStatus.SUCCESS;
                        sendBroadcast("com.alibaba.wukong.auth.LOGIN");
                    }
                    CallbackUtils.onSuccess(callback, authInfo);

                } else {
                    byte[] pay = response.payload();
                    // During auto-login a network-type failure keeps the user logged in but
                    // offline; only UNAUTHORIZED goes on to refresh or logout.
                    if (autoLogin && status != Constants.Status.UNAUTHORIZED) {
                        Log.d(TAG, "subscribe failed offline, " + status.code);
                        mStatus = LoginStatus.SUCCESS;
                        authInfo.mStatus = AuthInfo.AuthStatus.OFFLINE;
                    } else {
                        Log.v(TAG, "subscribe failed.");
                        if (needRefresh) {
                            // refreshToken later subscribes with needRefresh false, so each chain
                            // attempts at most one refresh. mStatus is left unchanged until the
                            // refresh settles.
                            refreshToken();
                        } else {
                            String code = String.valueOf(status.code);
                            // The payload bytes are decoded with the platform default charset to
                            // form the reason; "UNKNOWN_ERR" is used when there is none.
                            String reason = pay != null ? (new String(pay)) : "UNKNOWN_ERR";
                            Log.v(TAG, "subscribe failed, " + code + " " + reason);
                            logout();
                            CallbackUtils.onException(callback, code, reason);
                        }
                    }
                }

                // Runs at the end of every reply, which releases the flag after the subscribe that
                // follows a successful refresh.
                mRefreshRunning = false;
            }

        });
    }

    /**
     * Parses the payload as a RegisterModel, then its cloudSettingBytes as a
     * CloudSettingPushModel, and merges the converted settings in one bulkMerge. Any missing stage
     * returns quietly, and exceptions are printed and swallowed so that settings parsing cannot
     * disrupt the login handling in subscribe.
     */
    private void preloadCloudSetting(Response response) {

        try {
            // 预加载注册返回值里面的配置数据。
            byte[] payloadBytes = response.payload();
            if (payloadBytes == null) {
                return;
            }
            Object obj = CastFactory.getCast("p").cast(payloadBytes, RegisterModel.class);
            if (obj == null) {
                return;
            }

            // 预加载注册返回消息中的动态配置项。
            RegisterModel registerModel = (RegisterModel) obj;
            if (registerModel.cloudSettingBytes == null) {
                return;
            }

            obj = CastFactory.getCast("p").cast(registerModel.cloudSettingBytes,
                    CloudSettingPushModel.class);
            if (obj == null) {
                return;
            }

            CloudSettingPushModel cloudSettingPushModel = (CloudSettingPushModel) obj;
            ArrayList<CloudSetting> sets = new ArrayList<CloudSetting>();
            // A null list merges nothing; an empty list still calls bulkMerge with no settings.
            if (cloudSettingPushModel.cloudSettings != null) {
                for (CloudSettingModel settingModel : cloudSettingPushModel.cloudSettings) {
                    sets.add(CloudSettingImpl.fromModel(settingModel));
                }
                CloudSettingPref.getInstance().bulkMerge(sets);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getDeviceId() {
        return DeviceId.get(mContext);
    }

    /**
     * Null unless the status is SUCCESS, which also covers an offline auto-login session.
     */
    public String checkAndGetToken() {
        return isLogin() ? getAccessToken() : null;
    }

    /**
     * Memory first, then storage. A stored model with a null access token returns null and leaves
     * the cache empty, so the next call reads storage again.
     */
    private String getAccessToken() {

        if (TextUtils.isEmpty(mToken)) {
            OAuthModel oAuthModel = PrefsTools.getInstance().getToken();
            if (oAuthModel != null) {
                mToken = oAuthModel.accessToken;
                return mToken;
            } else {
                return null;
            }
        }
        return mToken;

    }

    /**
     * Empty names are ignored; otherwise both the in-memory and stored nickname are updated.
     */
    public void setNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            authInfo.mNickname = nickname;
            PrefsTools.getInstance().updateNick(nickname);
        }
    }

    /**
     * Sends the kick request with the given type and reason and changes no local state; the result
     * goes to the caller's callback.
     */
    public void kick(int type, String reason, Callback<Void> callback) {
        Log.v(TAG, "send kick ...");

        RequestCallback<Void> rpcHandler = new RequestCallback<Void>(callback, true) {
        };
        ServiceFactory.get(OAuthIService.class).kick(type, reason, rpcHandler);

    }

    /**
     * Shared by the four RPC login paths. On success the openId and tokens are stored before
     * subscribing, and the caller's callback is passed along, so it fires only after the subscribe
     * reply.
     */
    class AuthCallback implements Callback<OAuthModel> {
        private Callback<AuthInfo> mCallback;

        public AuthCallback(Callback<AuthInfo> callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(OAuthModel t) {
            Log.v(TAG, "login success.");
            authInfo.mOpenId = t.openId;
            mToken = t.accessToken;
            PrefsTools.getInstance().storeToken(t);
            PrefsTools.getInstance().storeAuthInfo(authInfo);
            subscribe(t.accessToken, false, true, mCallback);
        }

        @Override
        public void onException(String code, String reason) {
            Log.v(TAG, "login failed, " + code + " " + reason);
            // FAILED releases the LOGINING lockout so a new login can start, and clearing authInfo
            // drops the domain and nickname recorded at login start.
            mStatus = LoginStatus.FAILED;
            authInfo.clear();
            CallbackUtils.onException(mCallback, code, reason);
        }

        @Override
        public void onProgress(OAuthModel data, int progress) {
        }
    }
}
