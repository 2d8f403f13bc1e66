/*
 * Stand-in for the IM SDK's constants (com.alibaba.wukong.WKConstants, not served): the server
 * environments.
 */
package com.alibaba.wukong;

public final class WKConstants {
    private WKConstants() {
    }

    public enum Environment {
        ONLINE("online"), DAILY("daily");

        private final String value;

        Environment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
