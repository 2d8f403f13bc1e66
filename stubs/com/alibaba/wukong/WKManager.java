/*
 * Stand-in for the IM SDK's global settings (com.alibaba.wukong.WKManager, not served): module
 * versions, the app key from the manifest meta-data "WK_APP_KEY", the environment, the user agent
 * and shared data values.
 */
package com.alibaba.wukong;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.alibaba.wukong.utils.AndroidTools;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class WKManager {
    private static final Map<String, Integer> sVersions = new TreeMap<String, Integer>();
    private static final Map<String, Object> sData = new ConcurrentHashMap<String, Object>();
    private static WKConstants.Environment sEnvironment = WKConstants.Environment.ONLINE;

    protected WKManager() {
    }

    public static synchronized void setVersion(String module, int ver) {
        sVersions.put(module, ver);
    }

    /** The registered module versions, e.g. "au10". */
    protected static synchronized String getWKVersion() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Integer> entry : sVersions.entrySet()) {
            builder.append(entry.getKey()).append(entry.getValue());
        }
        return builder.toString();
    }

    public static String getAppKey(Context context) {
        try {
            return AndroidTools.getMetaData(context, "WK_APP_KEY");
        } catch (Exception e) {
            return null;
        }
    }

    public static WKConstants.Environment getEnvironment() {
        return sEnvironment;
    }

    public static String getUserAgent(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            // no version known
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    public static Object getDataValue(String key) {
        return sData.get(key);
    }
}
