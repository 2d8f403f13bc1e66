/*
 * Handler with a shortcut that wraps an id and an object in an obtained Message and sends it.
 */
package com.zenbelor.guaiguai.utils;

import android.os.Handler;
import android.os.Message;

public class CommonHandler extends Handler {
	
	public void sendMessage(int id, Object obj) {
		Message msg = obtainMessage(id, obj);
		sendMessage(msg);
	}
	
}
