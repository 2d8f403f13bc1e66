/*
 * Stand-in for the IM SDK's RPC handler (com.alibaba.wukong.rpc.RequestCallback, not served): hands
 * the RPC reply to a Callback; with voidResult the reply carries no body (onSuccess(null)).
 */
package com.alibaba.wukong.rpc;

import com.alibaba.wukong.Callback;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.service.ResultError;

public abstract class RequestCallback<T> extends BaseRequestHandler<T> {
    private final Callback<T> mCallback;
    private final boolean mVoidResult;

    public RequestCallback(Callback<T> callback) {
        this(callback, false);
    }

    public RequestCallback(Callback<T> callback, boolean voidResult) {
        mCallback = callback;
        mVoidResult = voidResult;
    }

    @Override
    public void onSuccess(T result) {
        if (mCallback != null) {
            mCallback.onSuccess(mVoidResult ? null : result);
        }
    }

    @Override
    public void caught(ResultError error, Throwable throwable) {
        if (mCallback != null) {
            mCallback.onException(error != null ? error.code : null,
                    error != null ? error.reason : (throwable != null ? throwable.toString() : null));
        }
    }
}
