/*
 * Settings screen that shows the account phone number, the combined size of two caches and a
 * new-message notification toggle, with entries for privacy, about, cache clearing and logout.
 * Measuring and clearing the caches run off the main thread and report through mHandler.
 * MESSAGE_CAL_DIR_SIZE sets the size text, and MESSAGE_CLEAR_CACHE shows a toast and resets the
 * label.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.IMManager;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.FileUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.UmengStatisticUtils;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonDialog;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final int MESSAGE_CAL_DIR_SIZE = 1;
	private static final int MESSAGE_CLEAR_CACHE = 2;
	private TextView mPhoneNum;
	private TextView mCacheSize;
	private ImageView mNewMessageNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_page);
		initView();
	}

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.setting);
		findViewById(R.id.setting_logout_btn).setOnClickListener(this);
		findViewById(R.id.setting_cache).setOnClickListener(this);
		mPhoneNum = (TextView) findViewById(R.id.setting_phone_num);
		mPhoneNum.setText(AccountManager.getPhone());

		mCacheSize = (TextView) findViewById(R.id.setting_cache_size);
		findViewById(R.id.setting_privacy_view).setOnClickListener(this);
		findViewById(R.id.setting_notify_view).setOnClickListener(this);
		findViewById(R.id.setting_about_view).setOnClickListener(this);

		// Sums the image-loader disk cache and the APP_IMAGE_DIR directory, formats the total with
		// FileUtils.byteToUnit and posts the text, so the handler only has to display it.
		new Thread() {
			@Override
			public void run() {
				// 计算大小
				File file = ImageLoader.getInstance().getDiskCache().getDirectory();
				long imageCacheDirSize = 0;
				// A null disk-cache directory counts as 0 bytes.
				if (file != null) {
					imageCacheDirSize = FileUtils.calDirSize(file);
				}
				long appCacheDirSize = 0;
				File appImageDir = new File(Constant.APP_IMAGE_DIR);
				if (appImageDir != null) {
					appCacheDirSize = FileUtils.calDirSize(appImageDir);
				}

				long totalSize = imageCacheDirSize + appCacheDirSize;
				String totalCache = FileUtils.byteToUnit(totalSize, 2);
				Utils.sendMessage(mHandler, MESSAGE_CAL_DIR_SIZE, totalCache);
			}
		}.start();

		mNewMessageNotify = (ImageView) findViewById(R.id.setting_notify_image);
		long messageNotify = AccountManager.getMessageNotify();
		// Any stored value above 0 shows the toggle as selected.
		if (messageNotify > 0) {
			mNewMessageNotify.setSelected(true);
		} else {
			mNewMessageNotify.setSelected(false);
		}

		int userType = AccountManager.getUserType();
		// Teachers and principals have the privacy settings row hidden.
		if (userType == Constant.USERTYPE_TEACHER || userType == Constant.USERTYPE_PRINCIPAL) {
			findViewById(R.id.setting_privacy_ll).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_phone_num) {

		} else if (v.getId() == R.id.setting_cache) {
			// 清除缓存
			UmengStatisticUtils.recordClickClearCacheBtn();
			showClearDialog();
		} else if (v.getId() == R.id.setting_logout_btn) {
			// 退出登录状态
			AccountManager.logout();
			
			// Account state is cleared first, then the IM session. After that LogoActivity opens,
			// BROADCAST_LOGOUT is sent to other listeners, and this screen finishes.
			IMManager.getInstance().logout();
			
			Utils.gotoActivity(mContext, LogoActivity.class, null, true);
			Intent intent = new Intent();
			intent.setAction(Constant.BROADCAST_LOGOUT);
			sendBroadcast(intent);
			finish();
		} else if (v.getId() == R.id.setting_privacy_view) {
			// 隐私设置
			UmengStatisticUtils.recordClickPrivacyBtn();
			Bundle bundle = new Bundle();
			Utils.gotoActivity(mContext, PrivacySettingActivity.class, bundle, false);
		} else if (v.getId() == R.id.setting_notify_view) {
			// 设置新消息提醒选项
			mNewMessageNotify.setSelected(!mNewMessageNotify.isSelected());
			AccountManager.saveMessageNotify(mNewMessageNotify.isSelected() ? 1 : 0);
		} else if (v.getId() == R.id.setting_about_view) {
			// 关于页面
			Bundle bundle = new Bundle();
			Utils.gotoActivity(mContext, AboutActivity.class, bundle, false);
		}
	}

	private void showClearDialog() {
		final CommonDialog dialog = new CommonDialog(mContext);
		dialog.setType(CommonDialog.TYPE_MESSAGE);
		dialog.setMessage(R.string.tips_clear_cache);
		dialog.setTitle(R.string.clear_cache);
		dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.sure, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming starts a thread whose clearCache call starts another thread for the
				// deletion, and the dialog closes without waiting for it.
				new Thread() {
					@Override
					public void run() {
						clearCache();
					}
				}.start();
				dialog.dismiss();
			}
		});
		dialog.setEditTextHint(R.string.please_input_correct_name);
		dialog.setParams(mContext);
		dialog.show();
	}

	private void clearCache() {
		new Thread() {
			@Override
			public void run() {
				// Deletes the app image directory, then the image loader's disk cache, and only
				// then posts completion.
				FileUtils.clearDir(Constant.APP_IMAGE_DIR);
				ImageLoader.getInstance().clearDiskCache();
				Utils.sendMessage(mHandler, MESSAGE_CLEAR_CACHE, null);
			}
		}.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CAL_DIR_SIZE:
				TextView cacheSize = (TextView) findViewById(R.id.setting_cache_size);
				// A null size string leaves the label's previous text in place.
				if (msg.obj != null) {
					cacheSize.setText((String) msg.obj);
				}
				break;

			case MESSAGE_CLEAR_CACHE:
				ToastUtil.show(R.string.tips_cache_clear_finish);
				// The label is set to "0MB" directly rather than measured again.
				mCacheSize.setText("0MB");
				break;
			}
		}
	};
}
