/*
 * Logging hook whose log method discards its argument.
 */
package com.zenbelor.guaiguai.utils;

public class LogUtils {
	public static void log(String content) {
	}

}
