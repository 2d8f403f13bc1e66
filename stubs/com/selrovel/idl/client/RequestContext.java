/*
 * Stand-in for the RPC layer's request context (com.selrovel.idl.client.RequestContext, not
 * served): the headers of the request being sent, as filters see them.
 */
package com.selrovel.idl.client;

public class RequestContext {
    private final BaseRequestHandler<?> mHandler;

    RequestContext(BaseRequestHandler<?> handler) {
        mHandler = handler;
    }

    public String get(String key) {
        return mHandler.mHeaders.get(key);
    }

    public void put(String key, String value) {
        mHandler.put(key, value);
    }
}
