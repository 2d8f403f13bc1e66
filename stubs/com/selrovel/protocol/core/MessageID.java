/*
 * Stand-in for the long-connection protocol's message ids (com.selrovel.protocol.core.MessageID,
 * not served): unique per process.
 */
package com.selrovel.protocol.core;

import java.util.concurrent.atomic.AtomicLong;

public final class MessageID {
    private static final AtomicLong sCounter = new AtomicLong();

    private MessageID() {
    }

    public static String genMid() {
        return Long.toHexString(System.currentTimeMillis()) + "-" + sCounter.incrementAndGet();
    }
}
