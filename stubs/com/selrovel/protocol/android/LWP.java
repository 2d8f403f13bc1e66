/*
 * Stand-in for the long-connection protocol client (com.selrovel.protocol.android.LWP, not served):
 * one in-process connection to the IM sign-in server stand-in (OAuthServer). It registers the
 * token (/reg), keeps the push handlers per uri and delivers pushes on the main looper.
 * Server side: push(openId, uri, json) is how the app's backend stand-in pushes to this process.
 */
package com.selrovel.protocol.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.idl.auth.server.OAuthServer;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;
import com.selrovel.protocol.core.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LWP {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final Map<String, RequestHandler> sHandlers = new ConcurrentHashMap<String, RequestHandler>();
    private static volatile Extension sExtension;
    /** The token this connection is registered with, null when it is not. */
    private static volatile String sToken;

    private LWP() {
    }

    /** Service mode: a connection without an app extension (no headers). */
    public static void initialize(Context context) {
        initializeWithoutService(context, null);
    }

    public static void initializeWithoutService(Context context, Extension extension) {
        sExtension = extension;
        sToken = null;
    }

    /** One handler per uri; a later one replaces the earlier. */
    public static void subscribe(String uri, RequestHandler handler) {
        sHandlers.put(uri, handler);
    }

    /** Registers the token on the connection (the extension's auth uri); the reply comes on the main looper. */
    public static void tokenChanged(String token, final Reply<Response> reply) {
        Extension ext = sExtension;
        final Response response = OAuthServer.getInstance().register(token, headers(ext, true));
        boolean ok = response.status() == Constants.Status.OK;
        sToken = ok ? token : null;
        if (ext != null) {
            ext.tokenAuthResult(ok ? TokenListener.AuthResult.SUCCESS : TokenListener.AuthResult.FAILED);
        }
        sMain.post(new Runnable() {
            @Override
            public void run() {
                reply.on(response);
            }
        });
    }

    public static void logout() {
        String token = sToken;
        sToken = null;
        if (token != null) {
            OAuthServer.getInstance().unregister(token);
        }
    }

    /**
     * Server side: pushes json (UTF-8) on uri to this process when openId is the account signed in
     * here (registered and not revoked) and a handler is subscribed on uri; otherwise does nothing.
     */
    public static void push(long openId, String uri, String json) {
        String token = sToken;
        final RequestHandler handler = sHandlers.get(uri);
        if (token == null || handler == null || openId == 0 || OAuthServer.getInstance().onlineOpenId(token) != openId) {
            return;
        }
        final Request request = new Request(uri, json == null ? null : json.getBytes(Charset.forName("UTF-8")));
        sMain.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(request);
            }
        });
    }

    /** For the RPC stand-in (ServiceFactory): the app extension, null in service mode. */
    public static Extension getExtension() {
        return sExtension;
    }

    /** For the RPC stand-in: whether a token is registered on the connection. */
    public static boolean isRegistered() {
        return sToken != null;
    }

    /** The headers a request carries: the extension's headers, and with auth its params. */
    public static Map<String, String> headers(Extension ext, boolean auth) {
        Map<String, String> headers = new HashMap<String, String>();
        if (ext != null) {
            headers.putAll(ext.cacheHeaders());
            if (auth) {
                headers.putAll(ext.authHeaders());
                headers.putAll(ext.vipParams());
            }
        }
        return headers;
    }
}
