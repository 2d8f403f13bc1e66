/*
 * Stand-in for the IM SDK's string helpers (com.alibaba.wukong.utils.Utils, not served).
 */
package com.alibaba.wukong.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Utils {
    private Utils() {
    }

    /** URL-encodes as UTF-8; null stays null. */
    public static String utf8Encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
