/*
 * Shows three privacy toggles, for phone, job and place, kept on the server as one integer bit
 * mask. On creation loadData reads the mask on a worker thread, and mHandler applies it to the
 * selected state of the three images. Each tap flips one image, and modifySetting re-encodes all
 * three into a new mask and sends it from a worker thread. The images' selected states are the
 * only local copy of the setting.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

//隐私设置
public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView	mPhoneImage;
	private ImageView	mJobImage;
	private ImageView	mPlaceImage;

	/**
	 * One bit per toggle: phone is 1, job is 2 and place is 4, so phone and place selected
	 * together encode as 1 | 4 = 5.
	 */
	private static final int	FLAG_PHONE			= 1;
	private static final int	FLAG_JOB			= 1 << 1;
	private static final int	FLAG_PLACE			= 1 << 2;

	private static final int	MESSAGE_GET_SETTING		= 1;
	private static final int	MESSAGE_MODIFY_SETTING	= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_privacy_setting);
		initView();
		loadData();
	}

	private void loadData() {
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				DataResult<Integer> result = DataManager.getPrivacySetting(token);
				Utils.sendMessage(mHandler, MESSAGE_GET_SETTING, result);
			}
		}.start();
	}

	/**
	 * A failed read leaves all three images in their layout default, with no message to the user.
	 */
	Handler	mHandler	= new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case MESSAGE_GET_SETTING:
									DataResult<Integer> result = (DataResult<Integer>) msg.obj;
									if (result.mStatus == Constant.CODE_SERVER_OK) {
										Integer flag = result.mData;
										updateView(flag);
									}
									break;
								}
							}
						};

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.privacy);
		mPhoneImage = (ImageView) findViewById(R.id.privacy_setting_phone_img);
		mJobImage = (ImageView) findViewById(R.id.privacy_setting_work_img);
		mPlaceImage = (ImageView) findViewById(R.id.privacy_setting_place_img);
		findViewById(R.id.privacy_setting_job_view).setOnClickListener(this);
		findViewById(R.id.privacy_setting_phone_view).setOnClickListener(this);
		findViewById(R.id.privacy_setting_place_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.privacy_setting_phone_view) {
			mPhoneImage.setSelected(!mPhoneImage.isSelected());
			modifySetting();
		} else if (v.getId() == R.id.privacy_setting_job_view) {
			mJobImage.setSelected(!mJobImage.isSelected());
			modifySetting();
		} else if (v.getId() == R.id.privacy_setting_place_view) {
			mPlaceImage.setSelected(!mPlaceImage.isSelected());
			modifySetting();
		}
	}

	/**
	 * Each image is selected when its bit is set; for example flag 6 is 2 | 4, so phone is off
	 * while job and place are on. The > 0 test holds because each masked value is either 0 or a
	 * positive bit.
	 */
	private void updateView(int flag) {
		int phoneFlag = flag & FLAG_PHONE;
		int jobFlag = flag & FLAG_JOB;
		int placeFlag = flag & FLAG_PLACE;
		if (phoneFlag > 0) {
			mPhoneImage.setSelected(true);
		} else {
			mPhoneImage.setSelected(false);
		}

		if (jobFlag > 0) {
			mJobImage.setSelected(true);
		} else {
			mJobImage.setSelected(false);
		}

		if (placeFlag > 0) {
			mPlaceImage.setSelected(true);
		} else {
			mPlaceImage.setSelected(false);
		}
	}

	private void modifySetting() {
		int flag = 0;
		// The mask is rebuilt from all three images, not just the tapped one, so the server
		// receives the full setting; job and place selected give 2 | 4 = 6.
		flag |= (mPhoneImage.isSelected() ? FLAG_PHONE : 0);
		flag |= (mJobImage.isSelected() ? FLAG_JOB : 0);
		flag |= (mPlaceImage.isSelected() ? FLAG_PLACE : 0);
		// The anonymous Thread can only capture a final local, hence this copy of the mutable
		// flag.
		final int finalFlag = flag;
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				DataManager.modifyPrivacy(token, finalFlag);
			}
		}.start();
	}
}
