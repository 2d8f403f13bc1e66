/*
 * Base class for activities. onCreate removes the window title, stores this in mContext, then
 * calls the initBundleData and initSystemStatusBar hooks in that order, so subclasses can read
 * intent extras before their own setContentView. It also offers a reusable non-cancelable progress
 * dialog and a title-bar spinner toggled through a handler message. getData dispatches to the
 * loadMoreData and refreshData hooks, and resume and pause are reported to MobclickAgent.
 */
package com.zenbelor.guaiguai.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.DataInterface;
import com.zenbelor.guaiguai.view.CommonProgressDialog;

/**
 * 带有通用接口的基础Activity
 * 
 */
public class BaseActivity extends Activity implements DataInterface{
	protected Activity mContext;
	protected ProgressDialog mDialog;
	
	private static final int MESSAGE_SHOW_PROGRESS_VIEW = 1; // 显示进度
	
	/**
	 * An arg1 of 1 shows the spinner and hides the right button; INVISIBLE keeps the button's
	 * space. Any other value reverses this. Nothing happens when the layout has no spinner view.
	 */
	Handler mCommonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW_PROGRESS_VIEW: {
				View view = findViewById(R.id.common_title_progress);
				View rightBtn = findViewById(R.id.common_title_right_btn);
				int type = msg.arg1;
				if (view != null) {
					if (type == 1) {
						view.setVisibility(View.VISIBLE);
						rightBtn.setVisibility(View.INVISIBLE);
					} else {
						view.setVisibility(View.GONE);
						rightBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which subclasses call after
		// super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		
		initBundleData();
		initSystemStatusBar();
	}
	
	/** 获得从Bundle中的数据 */
	protected void initBundleData() {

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
	protected void showProgressDialog(int msgId) {
		// The dialog is created once and reused; only its message changes between calls.
		if (mDialog == null) {
			mDialog = new CommonProgressDialog(mContext);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage(getString(msgId));
		mDialog.show();
	}

	public void showProgressView(boolean isProgressShow) {
		showProgressViewDelay(isProgressShow, 0);
	}

	/**
	 * Posting through the handler lets any thread call this. delay is in milliseconds, so
	 * showProgressViewDelay(false, 500) restores the right button half a second later.
	 */
	public void showProgressViewDelay(boolean isProgressShow, int delay) {
		Message msg = mCommonHandler.obtainMessage(MESSAGE_SHOW_PROGRESS_VIEW,
				isProgressShow ? 1 : 0, 0);
		mCommonHandler.sendMessageDelayed(msg, delay);
	}
	
	@Override
	public void getData(int getWay) {
		// DATA_OP_INIT does nothing, and unknown values are ignored.
		if (getWay == Constant.DATA_OP_INIT) {
			// 初始化数据时不做处理
		} else if (getWay == Constant.DATA_OP_LOAD_MORE) {
			loadMoreData();
		} else if (getWay == Constant.DATA_OP_REFRESH) {
			refreshData();
		}
	}

	/** 取得更多数据 */
	@Override
	public void loadMoreData() {

	}

	/** 刷新数据 */
	@Override
	public void refreshData() {

	}
	
	protected void initSystemStatusBar() {
	}
	
	/**
	 * Only FLAG_TRANSLUCENT_STATUS is set or cleared; the other window flags keep their values.
	 */
	@TargetApi(19)
	protected void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
