/*
 * Callback contract for passing on an activity's request code, result code and returned intent.
 */
package com.alibaba.wukong.demo.base.core;

import android.content.Intent;

/**
 * onActivityResult()的回调接口
 *
 */
public interface OnActivityResultListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
