/*
 * Stand-in for the RPC layer's error reply (com.selrovel.idl.service.ResultError, not served): a
 * code and a reason.
 */
package com.selrovel.idl.service;

public class ResultError extends Exception {
    public String code;
    public String reason;

    public ResultError(String code, String reason) {
        super(code + " " + reason);
        this.code = code;
        this.reason = reason;
    }
}
