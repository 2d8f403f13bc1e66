/*
 * Stand-in for the IM SDK's Android helpers (com.alibaba.wukong.utils.AndroidTools, not served):
 * reads application meta-data from the manifest.
 */
package com.alibaba.wukong.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AndroidTools {
    private AndroidTools() {
    }

    /** Returns null when the key is absent. */
    public static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        if (info.metaData == null || info.metaData.get(key) == null) {
            return null;
        }
        return String.valueOf(info.metaData.get(key));
    }
}
