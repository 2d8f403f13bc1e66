/*
 * Stand-in for the long-connection protocol's global config (com.selrovel.protocol.Config, not
 * served): the signed-in user "<openId>@<domain>".
 */
package com.selrovel.protocol;

public final class Config {
    public static volatile String _UID;

    private Config() {
    }
}
