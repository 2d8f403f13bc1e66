/*
 * Stand-in for the long-connection protocol's push handler (com.selrovel.protocol.android, not
 * served): what LWP.subscribe keeps for a uri; called on the main looper with the pushed request.
 */
package com.selrovel.protocol.android;

import com.selrovel.protocol.core.Request;

public interface RequestHandler {
    void handle(Request request);
}
