/*
 * Stand-in for the long-connection protocol's token events (com.selrovel.protocol.android
 * .TokenListener, not served).
 */
package com.selrovel.protocol.android;

public interface TokenListener {
    enum AuthResult {
        SUCCESS, FAILED
    }

    /** After each registration of a token (/reg). */
    void tokenAuthResult(AuthResult result);

    /** A request needs a registered connection and none is registered. */
    void tokenRequired();

    /** The server refused the connection's token. */
    void tokenInvalid();
}
