/*
 * Stand-in for the long-connection protocol's reply (com.selrovel.protocol.core.Response, not
 * served): a status and a payload.
 */
package com.selrovel.protocol.core;

public class Response {
    private final Constants.Status mStatus;
    private final byte[] mPayload;

    public Response(Constants.Status status, byte[] payload) {
        mStatus = status;
        mPayload = payload;
    }

    public Constants.Status status() {
        return mStatus;
    }

    public byte[] payload() {
        return mPayload;
    }
}
