/*
 * Stand-in for the long-connection protocol's constants (com.selrovel.protocol.core.Constants, not
 * served): reply statuses with their numeric codes.
 */
package com.selrovel.protocol.core;

public final class Constants {
    private Constants() {
    }

    public enum Status {
        OK(200), UNAUTHORIZED(401);

        public final int code;

        Status(int code) {
            this.code = code;
        }
    }
}
