/*
 * TabActivity base class. It removes the window title, stores mContext and calls the
 * initBundleData hook from onCreate. It also keeps one progress dialog, created on first show and
 * reused afterwards.
 */
package com.zenbelor.guaiguai.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.Window;

import com.zenbelor.guaiguai.view.CommonProgressDialog;

/**
 * 带有通用接口的基础Activity
 * 
 */
public class BaseTabActivity extends TabActivity {

	protected Activity mContext;
	protected CommonProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContext = this;
		
        initBundleData();
	}
	
	/** 获得从Bundle中的数据 */
	protected void initBundleData(){
		
	}
	
	/**
	 * 取消显示等待框
	 */
	protected void dismissProgressDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	/**
	 * 显示等待框
	 */
	protected void showProgressDialog() {
		if(mDialog == null){
			mDialog = new CommonProgressDialog(mContext);
		}
		mDialog.show();
	}

}
