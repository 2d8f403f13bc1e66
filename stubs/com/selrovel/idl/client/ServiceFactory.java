/*
 * Stand-in for the RPC client factory (com.selrovel.idl.client.ServiceFactory, not served): a
 * proxy that sends each call as /r/<service>/<method> over the LWP connection stand-in to the
 * in-process server (OAuthServer) and answers the handler (last argument) on the main looper.
 */
package com.selrovel.idl.client;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.idl.auth.server.OAuthServer;
import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class ServiceFactory {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private ServiceFactory() {
    }

    public static <T> T get(Class<T> service) {
        String name = service.getSimpleName();
        final String prefix = "/r/" + (name.endsWith("Service") ? name.substring(0, name.length() - 7) : name) + "/";
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        @SuppressWarnings("unchecked")
                        BaseRequestHandler<Object> handler = (BaseRequestHandler<Object>) args[args.length - 1];
                        send(prefix + method.getName(), Arrays.copyOf(args, args.length - 1), handler);
                        return null;
                    }
                }));
    }

    private static void send(String uri, Object[] params, final BaseRequestHandler<Object> handler) {
        Extension ext = LWP.getExtension();
        boolean needsToken = ext != null && !ext.noAuthUris().contains(uri);
        if (needsToken && !LWP.isRegistered()) {
            ext.tokenRequired();
        }
        handler.mBuilder = new Request.Builder(uri);
        RequestContext context = new RequestContext(handler);
        for (RequestFilter filter : new ArrayList<RequestFilter>(handler.mFilters)) {
            filter.filter(context);
        }
        Map<String, String> headers = LWP.headers(ext, needsToken);
        headers.putAll(handler.mHeaders);

        Object result = null;
        ResultError error = null;
        try {
            result = OAuthServer.getInstance().serve(uri, params, headers);
        } catch (ResultError e) {
            error = e;
        }
        if (needsToken && error != null && String.valueOf(Constants.Status.UNAUTHORIZED.code).equals(error.code)) {
            ext.tokenInvalid();
        }
        final Object reply = result;
        final ResultError replyError = error;
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (replyError == null) {
                    handler.onSuccess(reply);
                } else {
                    handler.caught(replyError, null);
                }
            }
        });
    }
}
