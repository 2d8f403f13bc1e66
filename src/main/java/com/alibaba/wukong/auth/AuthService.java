/*
 * Acts as a process-wide facade for login, logout, kick-out and token handling, delegating each
 * request to one DefaultAuthProvider. One of init or initWithoutService must run first: it creates
 * the provider, starts LWP with or without its service and subscribes the kick-out handler. Public
 * operations then call checkInitialize, which throws before init, while the package-private
 * helpers used by AuthExtension return null or do nothing instead. An executor is kept for callers
 * and is created lazily when none is supplied.
 */
package com.alibaba.wukong.auth;

import android.content.Context;
import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.auth.impl.DefaultAuthProvider;
import com.alibaba.wukong.auth.impl.KickOutHandler;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.LWP;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AuthService {

    private static final String TAG = "AuthService";

    /**
     * Module key registered with WKManager alongside VERSION_INT during init.
     */
    private static final String VERSION_MODULE = "au";
    /**
     * Global component's version tag.
     */
    public static final String VERSION = "2.2.0";

    /**
     * Global component's INT version tag.
     */
    public static final int VERSION_INT = 10;

    /**
     * Holds the context exactly as passed to init, not its application context.
     */
    public Context mContext;

    public static AuthService getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Holder-class idiom: the instance is created when getInstance first loads this class, which
     * the JVM makes thread-safe.
     */
    static class InstanceHolder {
        public static AuthService sInstance = new AuthService();

        private InstanceHolder() {
        }
    }

    private AuthService() {
    }

    /**
     * Null until init runs; checkInitialize and the null-tolerant helpers both test this field.
     */
    private DefaultAuthProvider authProvider;

    /**
     * Synchronized together with the null check, so only the first call to init or
     * initWithoutService takes effect and later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (authProvider == null) {
            doInit(context, true, null);
            Log.d(TAG, "init success.");
        }
    }

    /**
     * Same as init, but LWP is started with the caller's extension instead of its own service.
     */
    public synchronized void initWithoutService(Context context, Extension extension) {
        if (authProvider == null) {
            doInit(context, false, extension);
            Log.d(TAG, "init success with service.");
        }
    }

    private void doInit(Context context, boolean serviceNeeded, Extension extension) {
        mContext = context;

        WKManager.setVersion(VERSION_MODULE, VERSION_INT);
        // The provider and LWP receive the application context, while mContext keeps the original
        // one.
        context = context.getApplicationContext();
        // The provider must exist before the subscription below, because the kick-out handler is
        // built around it.
        authProvider = new DefaultAuthProvider(context);
        if (serviceNeeded) {
            LWP.initialize(context);
        } else {
            LWP.initializeWithoutService(context, extension);
        }
        // Kick-out pushes on this path are routed to a handler bound to this provider.
        LWP.subscribe("/push/kickout", new KickOutHandler(authProvider));
    }

    private void checkInitialize() {
        if (authProvider == null) {
            throw new IllegalStateException("init should be invoked first!");
        }
    }

    public void login(LoginParam param, Callback<AuthInfo> callback) {
        checkInitialize();
        authProvider.login(param, callback);
    }

    public void logout() {
        checkInitialize();

        // Provider state is cleared before the LWP connection is logged out.
        authProvider.logout();
        LWP.logout();
    }

    public boolean isLogin() {
        checkInitialize();
        return authProvider.isLogin();
    }

    /**
     * Returns null before init instead of throwing, so AuthExtension can call it at any time.
     */
    public AuthInfo latestAuthInfo() {
        return authProvider == null ? null : authProvider.getLatestAuthInfo();
    }

    String getDeviceId() {
        return authProvider == null ? null : authProvider.getDeviceId();
    }

    String getAccessToken() {
        return authProvider == null ? null : authProvider.checkAndGetToken();
    }

    void subscribe(String accessToken) {
        if (authProvider != null) {
            authProvider.subscribe(accessToken);
        }
    }

    void refreshToken() {
        if (authProvider != null) {
            authProvider.refreshToken();
        }
    }

    public void autoLogin(long openId) {
        checkInitialize();

        authProvider.autoLogin(openId);
    }

    public void register(AuthParam param, Callback<AuthInfo> callback) {
        checkInitialize();

        // Register and login with an AuthParam share one provider call and differ only in this
        // flag, true here and false below.
        authProvider.loginWithRegister(param, true, callback);
    }

    public void login(AuthParam param, Callback<AuthInfo> callback) {
        checkInitialize();

        authProvider.loginWithRegister(param, false, callback);
    }

    public void sendLoginSms(SmsParam param, Callback<Void> callback) {
        checkInitialize();

        authProvider.sendLoginSms(param, callback);
    }

    public void loginBySms(SmsParam param, Callback<AuthInfo> callback) {
        checkInitialize();

        authProvider.loginBySms(param, callback);
    }

    public void login(ALoginParam param, Callback<AuthInfo> callback) {
        checkInitialize();

        authProvider.advancedLogin(param, callback);
    }

    public void setNickname(String nickname) {
        // Ignored before init, unlike the operations that throw.
        if (authProvider != null) {
            authProvider.setNickname(nickname);
        }
    }

    public void kickout(int kickMode, String largeText, Callback<Void> callback) {
        checkInitialize();

        authProvider.kick(kickMode, largeText, callback);
    }

    /**
     * Supplied by the caller or created on first use by getExecutor.
     */
    private Executor executor;

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public Executor getExecutor() {
        // Without a supplied executor, a cached thread pool is created on first call; a later
        // setExecutor replaces it.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public void login(TokenParam param, Callback<AuthInfo> callback) {
        checkInitialize();

        // The TokenParam overload goes to the provider's directLogin.
        authProvider.directLogin(param, callback);
    }
}
