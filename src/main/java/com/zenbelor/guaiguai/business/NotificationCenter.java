/*
 * Declares a static sendNotice method with an empty body, so calling it does nothing.
 */
package com.zenbelor.guaiguai.business;

public class NotificationCenter {

    public static void sendNotice() {
    }

}
