package com.alibaba.wukong.auth.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Public keys the long connection pins, by name. The in-process connection has no TLS, so none.
 */
public class LWTlsUtil {

    public static Map<String, byte[]> load() {
        return new HashMap<String, byte[]>();
    }
}
