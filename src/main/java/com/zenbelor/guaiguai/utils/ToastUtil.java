/*
 * Shows messages through one lazily created Toast that each call reuses by swapping its text, so
 * rapid calls update a single toast rather than queueing several. init must supply a context
 * before the first show, since the toast is built from it.
 */
package com.zenbelor.guaiguai.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static int DEFAULT_LENGTH = Toast.LENGTH_LONG;
	private static Toast mToast;
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	public static void show(String text) {
		ensureToastExist();
		mToast.setText(text);
		mToast.show();
	}

	private static int getDuration(int length) {
		return length > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	public static void show(int textId) {
		ensureToastExist();
		mToast.setText(textId);
		mToast.show();
	}

	private static void ensureToastExist() {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", DEFAULT_LENGTH);
		}
	}

}
