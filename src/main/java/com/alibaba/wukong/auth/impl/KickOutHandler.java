package com.alibaba.wukong.auth.impl;

import com.selrovel.protocol.android.RequestHandler;
import com.selrovel.protocol.core.Request;

/**
 * Handles the server's "/push/kickout": the account signed in elsewhere, so the session is
 * cleared and KICKOUT is broadcast locally.
 */
public class KickOutHandler implements RequestHandler {
    private final DefaultAuthProvider mProvider;

    public KickOutHandler(DefaultAuthProvider provider) {
        mProvider = provider;
    }

    @Override
    public void handle(Request request) {
        mProvider.kickOut();
        mProvider.sendBroadcast("com.alibaba.wukong.auth.KICKOUT");
    }
}
