/*
 * Base for typed RPC calls: it adapts a raw reply of type T into V through convertDo and hands it,
 * or an error code and reason, to a Callback. Each instance adds a message-id before-filter and,
 * with a positive local timeout, a timer on the shared main-thread Handler; onSuccess and
 * onException cancel that timer before reporting.
 */
package com.alibaba.wukong.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.MessageIdFilter;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.core.MessageID;
import com.selrovel.protocol.core.Request;

public abstract class RPCRequestHandler<T, V> extends BaseRequestHandler<T> {
    protected Callback<V> mListener;
    protected String mid;
    /**
     * Static, so all handlers share one main-looper Handler, and the timeout runnable therefore
     * runs on the UI thread.
     */
    protected static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable;

    public RPCRequestHandler(Callback<V> listener) {
        // A timeout of 0 installs no timer.
        this(listener, 0);
    }

    public RPCRequestHandler(final Callback<V> listener, final long localTimeout) {
        this.mListener = listener;
        addBeforeFiler(MessageIdFilter.create());

        // With a positive timeout, a before-filter posts a runnable that reports
        // "408"/"REQUEST_TIMEOUT_ERR" after localTimeout ms, e.g. 5000 ms after the request is
        // filtered, and ends the request: a reply that comes later reaches no listener.
        if(localTimeout > 0) {
            addBeforeFiler(new RequestFilter() {
                public void filter(RequestContext context) {
                    mRunnable = new Runnable() {
                        public void run() {
                            RPCRequestHandler.this.onException("408", "REQUEST_TIMEOUT_ERR");
                            mListener = null;
                        }
                    };
                    mMainHandler.postDelayed(mRunnable, localTimeout);
                }
            });
        }
    }

    public void onException(String code, String reason) {
        // Cancels a pending timeout first so the listener is not told about both an error and a
        // later timeout.
        mMainHandler.removeCallbacks(mRunnable);

        if(mListener != null) {
            mListener.onException(code, reason);
        }

        Request.Builder builder = getRequestBuilder();
        if(builder != null) {
            builder.url();
        }
    }

    @Override
    public void onSuccess(T t) {
        mMainHandler.removeCallbacks(mRunnable);

        if(mListener != null) {
            mListener.onSuccess(convertDo(t));
        }
    }

    @Override
    public void caught(ResultError err, Throwable throwable) {
        // A null ResultError still reaches the listener, with null code and reason.
        if(err != null) {
            onException(err.code, err.reason);
        } else {
            onException(null, null);
        }
    }

    public String getMid() {
        // Generated once and cached; the first call also puts it on the request under "mid", and
        // later calls return the same id.
        if(TextUtils.isEmpty(mid)) {
            mid = MessageID.genMid();
            put("mid", mid);
        }

        return mid;
    }

    /**
     * Subclasses map the service result to the callback type; it runs only while a listener is
     * set.
     */
    public abstract V convertDo(T t);
}
