/*
 * Stand-in for the RPC layer's request filter (com.selrovel.idl.client.RequestFilter, not served):
 * runs before a request is sent.
 */
package com.selrovel.idl.client;

public interface RequestFilter {
    void filter(RequestContext context);
}
