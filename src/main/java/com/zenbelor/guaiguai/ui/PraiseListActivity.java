/*
 * Shows the users who praised one dynamic, whose id arrives as the intent extra "dynamicId".
 * refreshData fetches the list with the current token on a worker thread and posts it to mHandler.
 * On the main thread, mHandler fills PraiseAdapter and stops the SwipeRefreshLayout spinner. Both
 * onCreate and a pull-down gesture start this path through getData with Constant.DATA_OP_REFRESH.
 * Tapping a row opens PersonalDynamicListActivity for that praising user.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.List;

public class PraiseListActivity extends BaseActivity {
	private ListView			mListView;
	private SwipeRefreshLayout	mRefreshLayout;
	private PraiseAdapter		mAdapter;

	/**
	 * Both flags are written by mHandler when a refresh reply arrives: loading always ends, and a
	 * successful reply clears the no-more-data mark.
	 */
	private boolean				mIsLoading;
	private boolean				mHasNoMoreData;
	/**
	 * Read from the intent in initBundleData; if the extra is absent getStringExtra yields null,
	 * which is passed unchanged to DataManager.getPraiseList.
	 */
	private String				dynamicId;

	AdapterView.OnItemClickListener	mOnItemClickListener	= new AdapterView.OnItemClickListener() {
																@Override
																public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                                        long id) {
																	// The null check makes a tap on a row with no
																	// backing Comment do nothing; otherwise the praising
																	// user's id and name go to the next screen with isMy
																	// set to false.
																	Comment data = mAdapter.getByPosition(position);
																	if (data != null) {

																		Bundle bundle = new Bundle();
																		bundle.putBoolean("isMy", false);
																		bundle.putLong("userId", data.userId);
																		bundle.putString("userName", data.userName);
																		Utils.gotoActivity(mContext,
																				PersonalDynamicListActivity.class, bundle, false);
																	}
																}
															};

	SwipeRefreshLayout.OnRefreshListener	mOnRefreshListener		= new SwipeRefreshLayout.OnRefreshListener() {

																		@Override
																		public void onRefresh() {
																			// Pull-down runs the same refresh operation as the
																			// first load in onCreate.
																			getData(Constant.DATA_OP_REFRESH);
																		}
																	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_praise_list);
		// initView must come before the first getData, because the reply handler writes to
		// mAdapter and mRefreshLayout, which initView creates or looks up.
		initView();
		getData(Constant.DATA_OP_REFRESH);
	}

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.praise_list);
		mListView = (ListView) findViewById(R.id.praise_list_listview);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		mRefreshLayout.setColorSchemeResources(R.color.common_orange);
		mAdapter = new PraiseAdapter(mContext);
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void initBundleData() {
		dynamicId = getIntent().getStringExtra("dynamicId");
	}

	@Override
	public void refreshData() {
		// The request runs off the main thread; its DataResult is handed to mHandler so the
		// adapter and views are touched only on the main thread.
		new Thread() {
			@Override
			public void run() {
				DataResult<List<Comment>> result = DataManager.getPraiseList(AccountManager.getToken(),
						dynamicId);
				Utils.sendMessage(mHandler, MESSAGE_REFRESH_DATA, result);
			}
		}.start();

	}

	@Override
	public void loadMoreData() {

		new Thread() {
			@Override
			public void run() {
				DataManager.getPraiseList(AccountManager.getToken(), dynamicId);
			}
		}.start();

	}

	/**
	 * Built during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage runs there.
	 */
	Handler	mHandler	= new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case MESSAGE_REFRESH_DATA:
									DataResult<List<Comment>> result = (DataResult<List<Comment>>) msg.obj;
									// On success the adapter receives the new list; on any other
									// status a failure toast is shown and the rows already
									// displayed stay. The spinner is stopped in both cases, so a
									// failed pull-down does not leave it spinning.
									if (result.mStatus == Constant.CODE_SERVER_OK) {
										mHasNoMoreData = false;
										mAdapter.setData(result.mData);
									} else {
										ToastUtil.show(R.string.tips_load_fail);
									}
									mIsLoading = false;
									mRefreshLayout.setRefreshing(false);
									break;
								}
							}

						};

	private void showUserInfoDialog(long userId) {
		UserInfoDialog dialog = new UserInfoDialog(mContext);
		dialog.setInfo(userId);
		dialog.setParams(mContext);
		dialog.show();
	}

	/**
	 * Reuses the contacts row layout with its arrow hidden; each row shows the praising user's
	 * name, relationship label and avatar.
	 */
	class PraiseAdapter extends AbstractBaseAdapter<Comment> {

		public PraiseAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contacts_item, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.username = (TextView) convertView.findViewById(R.id.contacts_item_username_tv);
				viewHolder.userpic = (ImageView) convertView.findViewById(R.id.contacts_item_userpic);
				viewHolder.arrow = convertView.findViewById(R.id.contacts_item_arrow_view);
				// The arrow is hidden only at inflation; recycled rows keep that state because
				// this adapter never shows it again.
				viewHolder.arrow.setVisibility(View.GONE);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Comment data = getByPosition(position);
			// When no Comment exists at the position, a recycled row keeps the text and image it
			// showed before.
			if (data != null) {
				// The label is the user name followed by the text Constant.getRelationshipText
				// derives from userType and userRelation; the avatar falls back to the default
				// picture for that user type.
				viewHolder.username.setText(data.userName
						+ Constant.getRelationshipText(data.userType, data.userRelation));
				Utils.displayImage(data.logoUrl, viewHolder.userpic, Utils.getDefaultUserPic(data.userType));
			}
			return convertView;
		}

		class ViewHolder {
			TextView	username;
			ImageView	userpic;
			View		arrow;
		}
	}

}
