/*
 * Stand-in for the long-connection protocol's reply listener (com.selrovel.protocol.android.Reply,
 * not served): called on the main looper.
 */
package com.selrovel.protocol.android;

public interface Reply<T> {
    void on(T reply);
}
