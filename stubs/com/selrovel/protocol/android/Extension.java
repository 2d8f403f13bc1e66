/*
 * Stand-in for the long-connection protocol's app extension (com.selrovel.protocol.android
 * .Extension, not served): what the app adds to the connection (params, headers, the uris that
 * need no token, the auth uri) and its token events.
 */
package com.selrovel.protocol.android;

import java.util.List;
import java.util.Map;

public abstract class Extension implements TokenListener {

    /** Connection parameters. */
    protected abstract Map<String, String> vipParams();

    public abstract Map<String, byte[]> pubkeys();

    public abstract String vhost();

    /** Headers sent with every request. */
    public abstract Map<String, String> cacheHeaders();

    /** Headers sent with requests that need a token. */
    public abstract Map<String, String> authHeaders();

    public abstract List<String> noAuthUris();

    /** The uri that registers a token. */
    public abstract String authUri();
}
