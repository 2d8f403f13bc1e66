/*
 * Stand-in for the protocol's codec registry (com.selrovel.pack.common.CastFactory, not served):
 * "p" is the only codec.
 */
package com.selrovel.pack.common;

public final class CastFactory {
    private static final Cast sPack = new Cast();

    private CastFactory() {
    }

    public static Cast getCast(String name) {
        if (!"p".equals(name)) {
            throw new IllegalArgumentException("unknown cast " + name);
        }
        return sPack;
    }
}
