/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent.
 * Events and page times are recorded nowhere. Online parameters come from the properties file
 * stubs/umeng-online.properties (read relative to the working directory), or from the file the
 * system property umeng.online names.
 */
package com.umeng.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

public class MobclickAgent {

    static final String ONLINE_PARAMS_FILE = "stubs/umeng-online.properties";

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }

    /** The online parameter, or "" when the file or the key is missing. */
    public static String getConfigParams(Context context, String key) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("umeng.online", ONLINE_PARAMS_FILE))) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            return "";
        }
        return properties.getProperty(key, "");
    }
}
