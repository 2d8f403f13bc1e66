/*
 * Stand-in for the RPC layer's reply handler (com.selrovel.idl.client.BaseRequestHandler, not
 * served): before-filters, request headers, and the reply (onSuccess or caught, on the main looper).
 */
package com.selrovel.idl.client;

import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.core.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRequestHandler<T> {
    final List<RequestFilter> mFilters = new ArrayList<RequestFilter>();
    final Map<String, String> mHeaders = new HashMap<String, String>();
    Request.Builder mBuilder;

    public void addBeforeFiler(RequestFilter filter) {
        mFilters.add(filter);
    }

    /** The request this handler was sent with; null before it is sent. */
    public Request.Builder getRequestBuilder() {
        return mBuilder;
    }

    public void put(String key, String value) {
        mHeaders.put(key, value);
    }

    public abstract void onSuccess(T result);

    public abstract void caught(ResultError error, Throwable throwable);
}
