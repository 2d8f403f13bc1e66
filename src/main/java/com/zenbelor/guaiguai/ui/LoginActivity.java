/*
 * Login screen that asks the server to send an SMS code to the entered phone number. A tap on the
 * title's right button checks that the field is filled and the network is up, shows progress and
 * runs DataManager.requestCode on a background thread. The result, carrying the phone number,
 * reaches mHandler, which on the main thread opens LoginSMSVerifyActivity or shows a toast
 * depending on the status. A receiver registered in onCreate and unregistered in onDestroy
 * finishes the screen when the home-shown broadcast arrives.
 */
package com.zenbelor.guaiguai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mPhoneEt;

	private static final int MESSAGE_LOAD_DATA_FINISH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自动调整布局大小，以适应软件盘
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.page_login);
		initView();
		registerBroadcast();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.BROADCAST_HOME_SHOWED);
		registerReceiver(receiver, filter);
	}

	private void initView() {
		TitleInitialiser.initCommonTitle(this, R.string.login,
				R.string.next_step, this);
		mPhoneEt = (EditText) findViewById(R.id.login_phone_num_et);
		findViewById(R.id.login_terms_tv).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.common_title_right_btn) {
			final String phoneNum = mPhoneEt.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				ToastUtil.show(R.string.please_input_phone_num);
				return;
			}
			if (Utils.haveInternet()) {
				showProgressView(true);
				// The request runs off the main thread, and its result comes back through mHandler
				// because views and toasts are touched only on the main thread.
				new Thread() {
					public void run() {
						DataResult<Object> data = DataManager
								.requestCode(phoneNum);
						// Replaces the reply's data with the typed number, which the handler
						// passes on as the "phone" extra.
						data.mData = phoneNum;
						Message message = mHandler.obtainMessage();
						message.what = MESSAGE_LOAD_DATA_FINISH;
						message.obj = data;
						mHandler.sendMessage(message);
					}
				}.start();

			} else {
				ToastUtil.show(R.string.network_not_connect);
			}
		}
	}

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so
	 * handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_LOAD_DATA_FINISH:
				@SuppressWarnings("unchecked")
				final DataResult<Object> data = (DataResult<Object>) msg.obj;
				// Each status either opens SMS verification or shows a toast. For status 100 the
				// number the code was sent to comes with the reply.
				dismissProgressDialog();
				int status = data.mStatus;
				if (status == Constant.CODE_SERVER_OK) {
					Bundle bundle = new Bundle();
					bundle.putString("phone", (String) data.mData);
					Utils.gotoActivity(mContext, LoginSMSVerifyActivity.class,bundle);
				} else if (status == Constant.CODE_PHONE_NOT_EXIST) {
					ToastUtil.show(R.string.tips_phone_num_not_exist);
				} else if (status == Constant.CODE_LOGIN_FAIL_ROLE_ERROR) {
					//判断客户端类型
					if (Constant.clientType == 100) {
						ToastUtil.show(R.string.tips_download_teacher_client);
					}else {
						ToastUtil.show(R.string.tips_download_parent_client);
					}
				} else {
					ToastUtil.show(R.string.tips_get_sms_fail);
				}
				showProgressViewDelay(false, 1000);
				break;

			default:
				break;
			}

		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.BROADCAST_HOME_SHOWED.equals(intent.getAction())) {
				// Closes the login screen once the home screen reports it is shown.
				mContext.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate; a receiver left registered past onDestroy is
		// leaked.
		unregisterReceiver(receiver);
	}
}
