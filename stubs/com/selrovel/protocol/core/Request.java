/*
 * Stand-in for the long-connection protocol's request (com.selrovel.protocol.core.Request, not
 * served): a uri and a payload; server pushes reach subscribed handlers as requests.
 */
package com.selrovel.protocol.core;

public class Request {
    private final String mUri;
    private final byte[] mPayload;

    public Request(String uri, byte[] payload) {
        mUri = uri;
        mPayload = payload;
    }

    public String uri() {
        return mUri;
    }

    public byte[] payload() {
        return mPayload;
    }

    public static class Builder {
        private final String mUrl;

        public Builder(String url) {
            mUrl = url;
        }

        public String url() {
            return mUrl;
        }
    }
}
