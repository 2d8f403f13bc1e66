/*
 * Stand-in for the IM SDK's callback type (com.alibaba.wukong, not served): the replies of the
 * IM and sign-in stand-ins reach the app through it.
 */
package com.alibaba.wukong;

public interface Callback<T> {
    void onSuccess(T result);

    void onException(String code, String reason);

    void onProgress(T data, int progress);
}
