/*
 * ProgressDialog whose constructor turns on indeterminate mode, so it shows a spinner rather than
 * a progress value.
 */
package com.zenbelor.guaiguai.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 通用的等待框
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
