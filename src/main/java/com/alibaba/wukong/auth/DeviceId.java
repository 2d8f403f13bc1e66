package com.alibaba.wukong.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id: made once, kept in the private "au_device" file, the same from then on.
 */
public class DeviceId {
    private static final String FILE_NAME = "au_device";
    private static final String DEVICE_ID = "did";

    /**
     * Null while no id has been made.
     */
    public static String get(Context context) {
        return get(context, false);
    }

    /**
     * With create, an id is made and kept when none is.
     */
    public static synchronized String get(Context context, boolean create) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID, null);
        if (TextUtils.isEmpty(id) && create) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_ID, id).commit();
        }
        return id;
    }
}
