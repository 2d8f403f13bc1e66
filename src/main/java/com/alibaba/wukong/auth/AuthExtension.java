/*
 * Implements the protocol Extension hooks that the connection layer calls for request parameters,
 * public keys, headers, auth-free URIs and token events. Token, device id and login identity are
 * looked up from the AuthService singleton on every call, so each header map reflects the current
 * login state. The trace token is read once at construction, and the version is fetched on first
 * use and then cached.
 */
package com.alibaba.wukong.auth;

import android.content.Context;

import com.alibaba.wukong.WKConstants;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.auth.impl.LWTlsUtil;
import com.alibaba.wukong.settings.CloudSettingPref;
import com.alibaba.wukong.utils.AndroidTools;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.protocol.Config;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.TokenListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthExtension extends Extension {
    /**
     * Used for the app key and user-agent lookups through WKManager.
     */
    protected Context mContext;

    /**
     * Set once from manifest metadata in the constructor; stays null if that lookup throws.
     */
    private String traceToken;

    private String mVersion;

    public AuthExtension(Context context) {
        mContext = context;
        initData();
    }

    private void initData() {
        // Any failure is printed and swallowed, so building the extension never fails because of
        // metadata.
        try {
            traceToken = AndroidTools.getMetaData(mContext, "wk.traceToken");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getAppKey() {
        return WKManager.getAppKey(mContext);
    }

    protected String getTraceToken() {
        return traceToken;
    }

    /**
     * Synchronized so that concurrent first callers see one cached value; after the first call
     * WKManager is not asked again.
     */
    private synchronized String getVersion() {
        if (mVersion == null)
            mVersion = InnerWKManager.getWKVer();
        return mVersion;
    }

    /**
     * The nested subclass gives this package a way to reach WKManager's protected static
     * getWKVersion.
     */
    static class InnerWKManager extends WKManager {
        protected static String getWKVer() {
            return getWKVersion();
        }
    }

    @Override
    protected final Map<String, String> vipParams() {
        // A new map is built on every call, so callers can change it freely.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", getVersion());
        params.put("appkey", getAppKey());
        WKConstants.Environment env = WKManager.getEnvironment();
        // The env entry is added only outside ONLINE; the online environment sends ver and appkey
        // alone.
        if (env != WKConstants.Environment.ONLINE) {
            params.put("env", env.getValue());
        }
        long uid = 0;
        // Besides filling params, this records the current identity in Config._UID as
        // openId@domain, for example openId 42 with domain "d" gives "42@d"; with no auth info or
        // openId 0 the field is left as it was.
        AuthInfo info = AuthService.getInstance().latestAuthInfo();
        uid = info == null ? 0 : info.getOpenId();
        if (uid != 0) {
            Config._UID = uid + "@" + info.getDomain();
        }

        return params;
    }

    @Override
    public final Map<String, byte[]> pubkeys() {
        return LWTlsUtil.load();
    }

    @Override
    public final String vhost() {
        return "WK";
    }

    @Override
    public final Map<String, String> cacheHeaders() {
        Map<String, String> cacheHeaders = new HashMap<String, String>();
        // Null when AuthService has not been initialized, because getAccessToken returns null
        // without a provider.
        cacheHeaders.put("token", AuthService.getInstance().getAccessToken());
        cacheHeaders.put("ua", WKManager.getUserAgent(mContext));
        cacheHeaders.put("did", AuthService.getInstance().getDeviceId());
        cacheHeaders.put("app-key", getAppKey());
        cacheHeaders.put("trace", Utils.utf8Encode(getTraceToken()));
        cacheHeaders.put("wv", getVersion());
        // Concatenating with "" turns the numeric setting version into a string.
        cacheHeaders.put("set-ver", CloudSettingPref.getInstance().getVersion() + "");
        return cacheHeaders;
    }

    @Override
    public final Map<String, String> authHeaders() {
        Map<String, String> authHeaders = new HashMap<String, String>();
        // The sync header is sent only when WKManager holds a value under "sync"; otherwise the
        // map is empty.
        Object syncInfo = WKManager.getDataValue("sync");
        if (null != syncInfo) {
            authHeaders.put("sync", syncInfo.toString());
        }
        return authHeaders;
    }

    @Override
    public final List<String> noAuthUris() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList("/r/OAuthI/refreshToken", "/r/OAuthI/login", "/r/OAuthI/sendLoginSms",
                "/r/OAuthI/alogin");
    }

    @Override
    public final void tokenAuthResult(TokenListener.AuthResult result) {
    }

    @Override
    public final void tokenRequired() {
        // Subscribes with the current token only if one exists; with no token nothing is sent.
        String token = AuthService.getInstance().getAccessToken();
        if (token != null) {
            AuthService.getInstance().subscribe(token);
        }
    }

    @Override
    public final void tokenInvalid() {
        // A refresh is attempted only when a token is present; refreshToken itself takes no
        // argument and lets the provider find what it needs.
        String token = AuthService.getInstance().getAccessToken();
        if (token != null) {
            AuthService.getInstance().refreshToken();
        }
    }

    @Override
    public final String authUri() {
        return "/reg";
    }
}
