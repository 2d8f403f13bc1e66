/*
 * Stand-in for the IM SDK's callback helper (com.alibaba.wukong.CallbackUtils, not served): hands a
 * result to a Callback later, on the main looper; a null callback is ignored.
 */
package com.alibaba.wukong;

import android.os.Handler;
import android.os.Looper;

public final class CallbackUtils {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private CallbackUtils() {
    }

    public static <T> void onSuccess(final Callback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        sMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public static void onException(final Callback<?> callback, final String code, final String reason) {
        if (callback == null) {
            return;
        }
        sMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onException(code, reason);
            }
        });
    }
}
