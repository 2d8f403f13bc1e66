/*
 * FragmentActivity counterpart of BaseActivity. It provides the no-title window, mContext, the
 * initBundleData hook, getData dispatch to the loadMoreData and refreshData hooks, and
 * MobclickAgent resume and pause reporting. When hasStatusBar is false, onCreate makes the window
 * full screen instead of calling initSystemStatusBar.
 */
package com.zenbelor.guaiguai.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.DataInterface;

/**
 * 带有通用接口的基础FragmentActivity
 * 
 */
public class BaseFragmentActivity extends FragmentActivity implements DataInterface{
	/**
	 * Message codes starting at 100 (100, 101, 102), kept for subclass handlers.
	 */
	protected static final int MESSAGE_INIT_DATA = 100;
	protected static final int MESSAGE_LOAD_MORE_DATA = MESSAGE_INIT_DATA+1;
	protected static final int MESSAGE_REFRESH_DATA = MESSAGE_LOAD_MORE_DATA + 1;
	
    Activity mContext;
    /**
     * Read in onCreate after initBundleData. A subclass must change it in a field initializer or
     * in initBundleData for the change to take effect.
     */
    protected boolean hasStatusBar = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContext = this;
		initBundleData();
		
		if(hasStatusBar){
			initSystemStatusBar();
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/** 获得从Bundle中的数据 */
	protected void initBundleData(){
		
	}

	protected void initSystemStatusBar() {
	}
	
	@TargetApi(19)
	protected void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Only the translucent status flag is toggled; the other window flags are left unchanged.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@Override
	public void getData(int getWay) {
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
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
