/*
 * Shows a parent's profile (relation, phone, location, job) and lets the user change the job
 * through a list dialog or the city through UserSelectCityActivity. The Parent comes in through
 * the intent in initBundleData, and updateView copies it into text views that initView must have
 * found first. Both edits update the screen at once, then send the change to the server on a new
 * thread via DataManager.modifyUserInfo and broadcast BROADCAST_CHANGE_INFO. The job edit
 * broadcasts whatever the server returns, while the city edit broadcasts only when the server
 * reports CODE_SERVER_OK.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Parent;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView mRelationTv;
	private TextView mPhoneNum;
	private TextView mPlace;

	private TextView mJob;

	private Parent mInfo;

	/**
	 * Choices shown in the job dialog; initData rebuilds it as the job_list array followed by a
	 * cancel entry, which is always last.
	 */
	private ArrayList<String> mJobList = new ArrayList<String>();

	private CommonListDialog mJobDialog;

	/** 可选工作列表点击 事件 */
	AdapterView.OnItemClickListener mOnJobItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Offline, the toast shows and the dialog stays open, so the user can retry or cancel.
			if (Utils.haveInternet()) {
				// The last entry is the cancel label appended in initData; for example, with 5
				// jobs plus cancel, positions 0 to 4 change the job and position 5 only closes the
				// dialog.
				if (position < mJobList.size() - 1) {
					String job = mJobList.get(position);
					mJob.setText(job);
					doChangeJob(job);
				}
				mJobDialog.dismiss();
			} else {
				ToastUtil.show(R.string.network_not_connect);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_user_info);
		// Order matters: updateView writes into the views that initView looks up, and it reads
		// mInfo, which initBundleData fills from the intent.
		initData();
		initView();
		updateView();
	}

	private void initData() {
		ArrayList<String> list = new ArrayList<String>();
		String[] jobList = getResources().getStringArray(R.array.job_list);// 工作 选项值
		list.addAll(Arrays.asList(jobList));
		list.add(getString(R.string.cancel));
		mJobList = list;
	}

	private void updateView() {

		// Without a Parent extra, every field keeps its layout text.
		if (mInfo != null) {
			String job = mInfo.job;
			if (Utils.isStringNull(job)) {
				job = getString(R.string.not_set);
			}
			String location = mInfo.location;
			if (Utils.isStringNull(location)) {
				location = getString(R.string.not_set);
			}

			mPhoneNum.setText(mInfo.phone);

			mPlace.setText(location);
			mJob.setText(job);

			mRelationTv.setText(Constant.getRelationshipText(
					Constant.USERTYPE_PARENT, mInfo.type));
		}
	}

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.my_info);

		mRelationTv = (TextView) findViewById(R.id.user_info_relation);
		mJob = (TextView) findViewById(R.id.user_info_job);
		mPlace = (TextView) findViewById(R.id.user_info_place);
		mPhoneNum = (TextView) findViewById(R.id.user_info_phonenum);

		findViewById(R.id.user_info_job_view).setOnClickListener(this);
		findViewById(R.id.user_info_phonenum_view).setOnClickListener(this);
		findViewById(R.id.user_info_place_view).setOnClickListener(this);

		findViewById(R.id.user_info_relation_view).setOnClickListener(this);

	}

	@Override
	protected void initBundleData() {
		super.initBundleData();
		mInfo = (Parent) getIntent().getSerializableExtra("parentInfo");
	}

	@Override
	public void onClick(View v) {
		// The phone and relation rows are registered as listeners too, but clicks on them fall
		// through both branches and do nothing.
		if (v.getId() == R.id.user_info_job_view) {

			// 如果工作可选列表没有显示 ，则 显示出来
			if (mJobDialog == null || !mJobDialog.isShowing()) {
				mJobDialog = new CommonListDialog(mContext);
				mJobDialog.setData(mJobList);
				mJobDialog.setParams(mContext, 0);
				mJobDialog.setOnItemClickListener(mOnJobItemClickListener);
				mJobDialog.show();
			}
		} else if (v.getId() == R.id.user_info_place_view) {

			Intent intent = new Intent();
			intent.setClass(mContext, UserSelectCityActivity.class);
			// The chosen city comes back in onActivityResult under the "result" extra.
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * 改变工作信息
	 * 
	 * @param job
	 */
	private void doChangeJob(final String job) {
		// The network call runs off the UI thread; the broadcast goes out whatever the server
		// returned, even though mJob already shows the new value.
		new Thread() {
			public void run() {
				long userId = AccountManager.getUserId();
				String token = AccountManager.getToken();
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("job", job);
				DataManager.modifyUserInfo(userId, token, info);
				Utils.sendBroadCast(mContext,
						Constant.BROADCAST_CHANGE_INFO);
			};
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK result is treated as a city pick.
		if (resultCode == RESULT_OK) {
			String city = data.getStringExtra("result");
			changeCity(city);

		}
	}

	private void changeCity(final String city) {

		if (Utils.haveInternet()) {
			// The label changes before the server answers and is not reverted if the update fails.
			mPlace.setText(city);
			new Thread() {
				public void run() {
					long userId = AccountManager.getUserId();
					String token = AccountManager.getToken();
					HashMap<String, Object> info = new HashMap<String, Object>();
					info.put("location", city);
					DataResult result = DataManager.modifyUserInfo(userId,
							token, info);
					// Listeners hear BROADCAST_CHANGE_INFO only after the server accepts the new
					// location.
					if (result.mStatus == Constant.CODE_SERVER_OK) {
						Utils.sendBroadCast(mContext,
								Constant.BROADCAST_CHANGE_INFO);

					}
				};
			}.start();
		} else {
			ToastUtil.show(R.string.network_not_connect);
		}

	}

}
