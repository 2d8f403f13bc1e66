/*
 * Shows one user's list of dynamics: either the signed-in user's own list, with a profile header
 * and a settings button, or another user's list, with a back button and that user's name as the
 * title. Network work runs on plain background threads that call DataManager and post a DataResult
 * to mHandler, which updates the adapter and views on the main thread. The mIsLoading and
 * mHasNoMoreData flags gate paging from the scroll listener. In the user's own list the profile
 * info loads first and its reply starts the list fetch. The fragment also toggles praise, posts
 * comments and replies, deletes comments and dynamics, renames the user, and changes the user's
 * picture through a capture or pick, crop, upload and profile update chain.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.business.upload.UploadUtils;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.DynamicDetailActivity;
import com.zenbelor.guaiguai.ui.SettingActivity;
import com.zenbelor.guaiguai.ui.adapter.DynamicAdapter;
import com.zenbelor.guaiguai.utils.FileUtils;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.UmengStatisticUtils;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommentDialog;
import com.zenbelor.guaiguai.view.CommonDialog;
import com.zenbelor.guaiguai.view.CommonListDialog;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 老师班级圈
 * 
 */
public class PersonalDynamicListFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Cleared after every refresh result so the pull-to-refresh spinner stops whether the fetch
	 * succeeded or failed.
	 */
	private SwipeRefreshLayout mRefreshLayout;
	private ListView mListView;
	private DynamicAdapter mAdapter;
	/**
	 * Set synchronously by loadMoreData and cleared when a refresh or load-more result is handled;
	 * while it is set, onScroll starts no further page.
	 */
	private boolean mIsLoading;
	/**
	 * Message codes for mHandler. The refresh and load-more codes are not declared here and come
	 * from the parent class.
	 */
	private static final int MESSAGE_PRAISE_FINISH = 5;
	private static final int MESSAGE_UPDATE_USERPIC = 6;
	/**
	 * Set when a page comes back with fewer than 10 items and cleared by a successful refresh;
	 * while it is set, onScroll stops asking for more pages.
	 */
	private boolean mHasNoMoreData;
	private static final int MESSAGE_COMMENT_FINISH = 8;
	private static final int MESSAGE_GET_DYNAMIC_DETAIL_FINISH = 9;
	private static final int MESSAGE_LOAD_INFO = 10;
	private static final int MESSAGE_DELETE_DYNAMIC_FINISH = 11;
	private static final int MESSAGE_UPLOAD_PIC_FINISH = 12;
	private static final int MESSAGE_MODIFY_PIC = 13;
	private static final int MESSAGE_MODIFY_NAME = 14;

	private TextView mName;
	private TextView mSchool;
	private TextView mClass;
	private ImageView mUserPic;
	/**
	 * The first entry of the last successful info load. The rename menu choice does nothing until
	 * it is non-null.
	 */
	private LoginConfirmInfo mInfo;
	/**
	 * Only one comment dialog is kept; opening a new one first dismisses a showing one.
	 */
	private CommentDialog mCommentDialog;
	private boolean mIsMyDynamicList;
	/**
	 * Read from the arguments and 0 when none are given. It is passed to every list query and is
	 * also the id whose picture modifyUserPic changes.
	 */
	private long mUserId;
	/**
	 * This and the other header views are created only in the user's own list, so they stay null
	 * in the other mode.
	 */
	private View mFirstDivider;
	private TextView mNoDataTextView;
	private String mUserName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without arguments the fragment keeps mUserId 0 and shows the other-user layout, because
		// mIsMyDynamicList stays false.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mUserId = bundle.getLong("userId", 0);
			mIsMyDynamicList = bundle.getBoolean("isMy");
			mUserName = bundle.getString("userName");
		}
		View view = inflater.inflate(R.layout.page_teacher_me, container, false);
		// The temp paths are replaced only when external storage is mounted; otherwise the field
		// defaults declared with them remain.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			imageFileTakeLocation = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/temp.jpg";
			imageFileCropLocation = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/temp2.jpg";
		}
		imageTakeUri = Uri.parse(IMAGE_PATH_PRE + imageFileTakeLocation);
		imageCropUri = Uri.parse(IMAGE_PATH_PRE + imageFileCropLocation);
		// Views and the adapter must exist before any fetch starts, because the handler writes to
		// mAdapter and mRefreshLayout when results arrive.
		initView(view);
		// In "my" mode the list is fetched once the user's info has come back (see
		// MESSAGE_LOAD_INFO).
		if (mIsMyDynamicList) {
			loadInfo();
		} else {
			getData(0);
		}
		return view;
	}

	/**
	 * Runs off the main thread and picks the teacher or the principal endpoint from the stored
	 * user type, then hands the result to the handler.
	 */
	private void loadInfo() {
		new Thread() {
			@Override
			public void run() {
				int userType = AccountManager.getUserType();
				DataResult<List<LoginConfirmInfo>> data = null;
				long userId = AccountManager.getUserId();
				String token = AccountManager.getToken();
				// 1000：老师，2000：园长
				if (userType == Constant.USERTYPE_TEACHER) {
					data = DataManager.getTeacherInfo(userId, token);
				} else if (userType == Constant.USERTYPE_PRINCIPAL) {
					data = DataManager.getPrincipalInfo(userId, token);
				}
				Utils.sendMessage(mHandler, MESSAGE_LOAD_INFO,
						data);
			}
		}.start();
	}

	private void initView(View view) {
		// In the user's own list the right title button opens settings through this fragment's
		// onClick and the left one is hidden. Otherwise the left button goes back, the title shows
		// mUserName, and the right button is hidden.
		if (mIsMyDynamicList) {
			ImageView setting = (ImageView) view
					.findViewById(R.id.common_title_right_img);
			setting.setImageResource(R.drawable.bg_setting);
			view.findViewById(R.id.common_title_right_view).setOnClickListener(
					this);
			view.findViewById(R.id.common_title_left_view)
			.setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.common_title_left_view)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If onBackPressed throws IllegalStateException, the activity is finished
					// directly instead.
					try {
						getContext().onBackPressed();
					} catch (IllegalStateException e) {
						getContext().finish();
					}
				}
			});
			ImageView setting = (ImageView) view
					.findViewById(R.id.common_title_left_img);
			setting.setImageResource(R.drawable.bg_back);
			TextView titleTv = (TextView) view.findViewById(R.id.common_title_middle_tv);
			titleTv.setText(mUserName);
			view.findViewById(R.id.common_title_right_view)
			.setVisibility(View.GONE);
		}
		mListView = (ListView) view.findViewById(R.id.teacher_me_listview);
		mListView.setOnItemClickListener(mOnItemClickListener);
		// The header is added before setAdapter, an order that older platform versions of ListView
		// require for header views.
		if (mIsMyDynamicList) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View header = inflater.inflate(R.layout.person_dynamic_list_header,
					mListView, false);
			mUserPic = (ImageView) header
					.findViewById(R.id.person_dynamic_list_header_userpic);
			mUserPic.setOnClickListener(mOnClickUserPicListener);
			mName = (TextView) header
					.findViewById(R.id.person_dynamic_list_header_name);
			mSchool = (TextView) header
					.findViewById(R.id.person_dynamic_list_header_school);
			mClass = (TextView) header
					.findViewById(R.id.person_dynamic_list_header_class);
			mFirstDivider = header
					.findViewById(R.id.person_dynamic_list_header_divider);
			mNoDataTextView = (TextView) header
					.findViewById(R.id.person_dynamic_list_header_tips);
			mListView.addHeaderView(header);
		}
		// The adapter routes its per-row buttons back to listeners in this fragment. Each row puts
		// its Dynamic, Comment or user id in the clicked view's tag, and the listeners read it
		// from there.
		mAdapter = new DynamicAdapter(getContext());
		mAdapter.setOnCommentBtnClickListener(mOnCommentBtnClickListener);
		mAdapter.setOnCommentItemClickListener(mOnClickCommentItemListener);
		mAdapter.setOnHeadPicClickListener(mOnHeadPicClickListener);
		mAdapter.setOnPraiseClickListener(mOnPraiseClickListener);
		mAdapter.setOnMoreMenuClickListener(mOnMoreMenuClickListener);
		mListView.setAdapter(mAdapter);
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.class_dynamic_refresh_layout);
		mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		mRefreshLayout.setColorSchemeResources(R.color.common_orange);
		// Paging is driven by scrolling to the end of the list (see mOnScrollListener).
		mListView.setOnScrollListener(mOnScrollListener);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The adapter is indexed below the ListView position by the header ("my" mode only). A
			// null item means nothing opens.
			Dynamic info = mAdapter.getByPosition(position - mListView.getHeaderViewsCount());
			if (info != null) {
				Bundle bundle = new Bundle();
				bundle.putString("dynamicId", info.id);
				Utils.gotoActivity(getContext(),
						DynamicDetailActivity.class, bundle,
						false);
			}
		}
	};

	/**
	 * Created with no looper argument, so it handles messages on the thread that constructs the
	 * fragment. Every background thread posts its results here instead of touching views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_LOAD_INFO:
				// Info that comes back after the fragment has left its activity has no header to
				// fill.
				if (getContext() == null) {
					break;
				}
				DataResult<List<LoginConfirmInfo>> result = (DataResult<List<LoginConfirmInfo>>) msg.obj;
				// The header is filled only for status 100 with at least one entry. Only the first
				// entry is used. The list is fetched either way, and its result ends a pull.
				if (result.mStatus == Constant.CODE_SERVER_OK) {
					List<LoginConfirmInfo> data = result.mData;
					if (data != null && data.size() > 0) {
						mInfo = data.get(0);
						updateHeaderView(result.mData);
					}
				}
				getData(0);
				break;
			case MESSAGE_REFRESH_DATA: {
				// 刷新结果
				DataResult<List<Dynamic>> dataResult = (DataResult<List<Dynamic>>) msg.obj;
				// A successful refresh replaces all items. Fewer than 10 items means there is no
				// next page; for example, 7 items give STATE_NONE and set mHasNoMoreData, while 10
				// give the STATE_LOADING footer. A failure keeps the old items and shows a toast.
				if (dataResult.mStatus == Constant.CODE_SERVER_OK) {
					mHasNoMoreData = false;
					mAdapter.setData(dataResult.mData);
					if (mAdapter.getDataCount() < 10) {
						mAdapter.setState(DynamicAdapter.STATE_NONE);
						mHasNoMoreData = true;
					} else {
						mAdapter.setState(DynamicAdapter.STATE_LOADING);
					}
					// Only the user's own list has the header divider and the empty-list tip to
					// switch.
					if (mIsMyDynamicList) {
						if (mAdapter.getDataCount() > 0) {
							mFirstDivider.setVisibility(View.VISIBLE);
							mNoDataTextView.setVisibility(View.GONE);
						} else {
							mFirstDivider.setVisibility(View.GONE);
							mNoDataTextView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					ToastUtil.show(R.string.tips_load_fail);
				}
				mIsLoading = false;
				mRefreshLayout.setRefreshing(false);
				break;
			}
			case MESSAGE_LOAD_MORE_DATA:
				// 加载更多结果
				if (mIsLoading) {
					DataResult<List<Dynamic>> dataResult = (DataResult<List<Dynamic>>) msg.obj;
					if (dataResult.mStatus == Constant.CODE_SERVER_OK) {
						List<Dynamic> data = dataResult.mData;
						mAdapter.addData(dataResult.mData);
						// A null or short page (fewer than 10 items) ends paging with
						// STATE_NO_MORE, where an empty or short refresh uses STATE_NONE instead.
						if (data == null
								|| data.size() < 10) {
							mHasNoMoreData = true;
							mAdapter.setState(DynamicAdapter.STATE_NO_MORE);
						} else {
							mAdapter.setState(DynamicAdapter.STATE_LOADING);
						}
					} else {
						ToastUtil.show(R.string.tips_load_fail);
					}
				}
				mIsLoading = false;
				break;
			case MESSAGE_PRAISE_FINISH:
				// doPraise already changed the row before sending, so nothing is updated here on
				// either outcome.
				DataResult<Integer> data = (DataResult<Integer>) msg.obj;
				if (data.mStatus == Constant.CODE_SERVER_OK) {
				}
				break;
			case MESSAGE_UPDATE_USERPIC:
				// The local file is shown in the header at once, before its upload finishes.
				String path = (String) msg.obj;
				updateUserHead(path);
				break;
			case MESSAGE_COMMENT_FINISH:
				// The sending thread put the dynamic id in mData. On success, that dynamic is
				// fetched again so its row shows the new comment.
				DataResult<String> commentData = (DataResult<String>) msg.obj;
				if (commentData.mStatus == Constant.CODE_SERVER_OK) {
					updateDynamicDetail(commentData.mData);
				}
				break;
			case MESSAGE_GET_DYNAMIC_DETAIL_FINISH:
				DataResult<Dynamic> detailData = (DataResult<Dynamic>) msg.obj;
				if (detailData.mStatus == Constant.CODE_SERVER_OK) {
					// The fetched dynamic replaces the matching one in the adapter.
					mAdapter.updateDynamic(detailData.mData);
				}
				break;
			case MESSAGE_DELETE_DYNAMIC_FINISH:
				DataResult<Dynamic> deleteFinishData = (DataResult<Dynamic>) msg.obj;
				if (deleteFinishData.mStatus == Constant.CODE_SERVER_OK) {
					// deleteDynamic put the removed Dynamic in mData, which tells the adapter
					// which row to drop. When the last row goes, the empty tip replaces the
					// divider.
					Dynamic dynamic = deleteFinishData.mData;
					mAdapter.delete(dynamic);
					if (mAdapter.getDataCount() == 0) {
						mNoDataTextView.setVisibility(View.VISIBLE);
						mFirstDivider.setVisibility(View.GONE);
					}
				}
				break;
			case MESSAGE_UPLOAD_PIC_FINISH:
				DataResult<String> uploadPicFinishData = (DataResult<String>) msg.obj;
				// On success mData holds the uploaded picture's path, which is remembered and then
				// saved to the profile by modifyUserPic.
				if (uploadPicFinishData.mStatus == Constant.CODE_SERVER_OK) {
					String uploadingPath = uploadPicFinishData.mData;
					mUploadingPath = uploadingPath;
					modifyUserPic(uploadingPath);
				} else {
					ToastUtil.show(R.string.tips_upload_user_pic_fail);
				}
				break;
			case MESSAGE_MODIFY_PIC:
				DataResult modifyPicData = (DataResult) msg.obj;
				if (modifyPicData.mStatus == Constant.CODE_SERVER_OK) {
					ToastUtil.show(R.string.tips_upload_user_pic_success);
				} else {
					ToastUtil.show(R.string.tips_upload_user_pic_fail);
				}
				break;
			case MESSAGE_MODIFY_NAME:
				DataResult nameData = (DataResult) msg.obj;
                // Only success gives feedback; a failed rename shows no message.
                if(nameData != null && nameData.mStatus == Constant.CODE_SERVER_OK){
                    ToastUtil.show(R.string.tips_submit_success);
                }
				break;
			}

		}
	};

	View.OnClickListener mOnHeadPicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.dynamic_item_user_head:
				UmengStatisticUtils.recordClickHeadPicInDynamic();
				// The row's head view carries the author's id as a Long tag.
				long userId = (Long) view.getTag();
				showUserInfoDialog(userId);
				break;
			}
		}
	};

	SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// In the user's own list the refreshed list is fetched only after the info reply comes
			// back.
			if(mIsMyDynamicList){//刷新时刷新个人信息
				loadInfo();
			}else{
				getData(0);
			}
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView absListView,
				int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible. For example, first 5 plus 5 visible with 10
			// total reaches the end. Requiring more than one row keeps a single-row list from
			// starting a page load.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 1) {
				if (!mIsLoading && !mHasNoMoreData) {
					loadMoreData();
				}
			}
		}
	};

	@Override
	public void refreshData() {
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				long classId = 0;
				Dynamic dynamic = mAdapter.getByPosition(0);
				String firstId = "";
				if (dynamic != null) {
					firstId = dynamic.id;
				}
				DataResult<List<Dynamic>> data = DataManager.getDynamicList(
						token, classId, firstId, 10,
						0,mUserId);
				Utils.sendMessage(mHandler,
						MESSAGE_REFRESH_DATA, data);
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		// Handles the settings button that initView registers in the user's own list.
		if(view.getId()==R.id.common_title_right_view){
			Bundle bundle = new Bundle();
			Utils.gotoActivity(getContext(),
					SettingActivity.class, bundle, false);
		}else if(view.getId()==R.id.person_dynamic_list_header_userpic){
			showChangeDialog();
		}
	}
	
	/**
	 * The menu entries come from a string array plus a cancel entry, and every choice only closes
	 * the dialog.
	 */
	private void showChangeDialog() {
		final CommonListDialog dialog = new CommonListDialog(getContext());
		ArrayList<String> data = new ArrayList<String>();
		String[] headMenus = getResources().getStringArray(
				R.array.teacher_head_menu_list);
		data.addAll(Arrays.asList(headMenus));
		data.add(getString(R.string.cancel));
		dialog.setData(data);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {
				switch (index) {
				default:
					dialog.dismiss();
					break;
				}

			}
		});
		dialog.show();
	}

	/**
	 * Only the first entry is used. The school is the first class's school name plus a suffix, and
	 * every class contributes grade plus class name followed by "/", with the last "/" removed.
	 * For example, two classes become "A1/B2/" and then "A1/B2".
	 */
	private void updateHeaderView(List<LoginConfirmInfo> list) {
		if (list != null && list.size() > 0) {
			LoginConfirmInfo info = list.get(0);
			List<ClassInfo> classInfos = info.classInfos;
			String school = "";
			String classInfo = "";
			if (classInfos != null && classInfos.size() > 0) {
				school = classInfos.get(0).schoolName
						+ getString(R.string.kindergarten);
				for (ClassInfo item : classInfos) {
					classInfo += item.gradeName + item.className + "/";
				}
				if (classInfo.length() > 0) {
					classInfo = classInfo.substring(0, classInfo.length() - 1);
				}
			}
			int userType = AccountManager.getUserType();
			// The name gets the relationship text for the user's type with relation 0.
			String commonRelationship = Constant.getRelationshipText(userType, 0);
			mName.setText(info.name + commonRelationship);
			mSchool.setText(school);
			mClass.setText(classInfo);
			Utils.displayImage(info.logoUrl,mUserPic);
		}
	}

	private void showUserInfoDialog(long userId) {
		UserInfoDialog userInfoDialog = new UserInfoDialog(getContext());
		// The dialog is given the tapped author's id and shows that user's details.
		userInfoDialog.setInfo(userId);
		userInfoDialog.setParams(getContext());
		userInfoDialog.show();
	}

	/**
	 * Fetches one dynamic again after a comment so the adapter can replace it; the result goes to
	 * MESSAGE_GET_DYNAMIC_DETAIL_FINISH.
	 */
	private void updateDynamicDetail(final String id) {
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				DataResult<Dynamic> data = DataManager
						.getDynamicDetail(token, id);
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_GET_DYNAMIC_DETAIL_FINISH, data));
			}
		}.start();
	}

	@Override
	public void loadMoreData() {
		// The flag is set before the thread starts so the next onScroll call cannot start a second
		// load for the same page.
		mIsLoading = true;
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				// The cursor is the id of the last loaded item, or an empty string when the
				// adapter holds none.
				Dynamic dynamic = mAdapter.getByPosition(mAdapter.getDataCount()-1);
				String firstId = "";
				if (dynamic != null) {
					firstId = dynamic.id;
				}
				DataResult<List<Dynamic>> data = DataManager.getDynamicList(
						token, 0, firstId,
						10, 1,mUserId);
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_LOAD_MORE_DATA, data));
			}
		}.start();
	}

	View.OnClickListener mOnPraiseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Praise needs a connection; without one only a toast is shown and the row is not
			// changed.
			if (Utils.haveInternet()) {
				Dynamic info = (Dynamic) view.getTag();
				doPraise(info);
			} else {
				ToastUtil.show(R.string.tips_network_not_connect);
			}
		}
	};

	public void doPraise(final Dynamic info) {
		// The old state is captured before the row is changed, because it decides the request
		// sent. State 1 means praised: it becomes 0 with the count reduced but never below 0, so a
		// count of 0 stays 0. Any other state becomes 1 with the count raised by one. The list is
		// redrawn before the server answers.
		final int praiseState = info.praiseState;
		if (praiseState == 1) {
			info.praiseState = 0;
			info.praiseCount -= 1;
			if (info.praiseCount<0) {
				info.praiseCount = 0;
			}
		} else {
			info.praiseState = 1;
			info.praiseCount += 1;
		}
		mAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				// opt is 2 when the captured state was 1 (removing praise), and 1 otherwise.
				int opt = 1;
				if (praiseState == 1) {
					opt = 2;
				}
				DataResult<Integer> data = DataManager.praise(token,
						info.id, opt);
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_PRAISE_FINISH, data));
			}
		}.start();
	}

	View.OnClickListener mOnCommentBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mCommentDialog != null && mCommentDialog.isShowing()) {
				mCommentDialog.dismiss();
			}
			mCommentDialog = new CommentDialog(getContext());
			mCommentDialog.setParams(getContext());
			// The comment button's tag holds the row's Dynamic. The comment is addressed to that
			// dynamic's author, with an empty reply-to comment id.
			final Dynamic dynamic = (Dynamic) view.getTag();
			mCommentDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String content = mCommentDialog.getText();
					// Input made only of whitespace is rejected and the dialog stays open.
					if (TextUtils.isEmpty(content.trim())) {
						ToastUtil.show(R.string.tips_comment_content_not_null);
					} else {
						mCommentDialog.dismiss();
						new Thread() {
							@Override
							public void run() {
								String token = AccountManager.getToken();
								String dynamicId = dynamic.id;
								long toUserId = dynamic.userId;
								DataResult data = DataManager
										.comment(
												token, dynamicId, "",
												content, toUserId);
								// The server's data is overwritten with the dynamic id so the
								// handler knows which dynamic to fetch again.
								data.mData = dynamicId;
								mHandler.sendMessage(mHandler.obtainMessage(
										MESSAGE_COMMENT_FINISH, data));
							}
						}.start();
					}
				}
			});
			mCommentDialog.show();
		}
	};

	View.OnClickListener mOnClickCommentItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mCommentDialog != null && mCommentDialog.isShowing()) {
				mCommentDialog.dismiss();
			}
			// The tapped comment's tag holds its Comment. Someone else's comment opens a reply
			// dialog; the user's own comment opens a one-item delete menu.
			final Comment commentInfo = (Comment) view.getTag();
			long userId = AccountManager.getUserId();
			if (commentInfo.userId != userId) {
				mCommentDialog = new CommentDialog(getContext());
				mCommentDialog.setParams(getContext());
				int type = commentInfo.userType;
				int relation = commentInfo.userRelation;
				String replayName = commentInfo.userName
						+ Constant.getRelationshipText(type, relation);
				// The hint names the person replied to: their name plus the relationship text for
				// their type and relation.
				mCommentDialog.setHint(getString(R.string.reply_to_who,
						replayName));
				mCommentDialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String content = mCommentDialog.getText();
						if (TextUtils.isEmpty(content.trim())) {
							ToastUtil.show(R.string.tips_reply_content_not_null);
						} else {
							mCommentDialog.dismiss();
							new Thread() {
								@Override
								public void run() {
									String token = AccountManager
											.getToken();
									// A reply carries the tapped comment's id and targets that
									// comment's author inside the comment's own dynamic.
									String commentId = commentInfo.id;
									String dynamicId = commentInfo.dynamic.id;
									long toUserId = commentInfo.userId;
									DataResult data = DataManager
											.comment(token, dynamicId,
													commentId, content,
													toUserId);
									data.mData = dynamicId;
									mHandler.sendMessage(mHandler
											.obtainMessage(
													MESSAGE_COMMENT_FINISH,
													data));
								}
							}.start();
						}
					}
				});
				mCommentDialog.show();
			} else {
				final CommonListDialog deleteDialog = new CommonListDialog(
						getContext());
				ArrayList<String> deleteCommentData = new ArrayList<String>();
				deleteCommentData.add(getString(R.string.delete_comment));
				deleteDialog.setData(deleteCommentData);
				deleteDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView,
							int position, long id) {
						if (position == 0) {
							deleteComment(commentInfo);
							deleteDialog.dismiss();
						}
					}
				});
				deleteDialog.setParams(getContext(),
						1);
				deleteDialog.show();
			}
		}

	};

	/**
	 * Removes the first comment with a matching id from its dynamic's list and redraws at once,
	 * then deletes it on the server. The server call's result is not read, so the row stays
	 * removed whatever it returns. Without a connection only a toast is shown.
	 */
	private void deleteComment(final Comment comment) {
		if (comment != null) {
			if (!Utils.haveInternet()) {
				ToastUtil.show(R.string.tips_network_not_connect);
			} else {
				Dynamic dynamic = comment.dynamic;
				if (dynamic != null && dynamic.commentList != null) {
					ArrayList<Comment> commentList = dynamic.commentList;
					if (commentList != null) {
						for (int i = 0; i < commentList.size(); i++) {
							Comment temp = commentList.get(i);
							if (temp.id.equals(comment.id)) {
								commentList.remove(i);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				new Thread() {
					@Override
					public void run() {
						String id = comment.id;
						String token = AccountManager.getToken();
						DataManager.deleteComment(
								token, id);
					}
				}.start();
			}
		}
	}

	View.OnClickListener mOnMoreMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The menu opens only when the view carries a Dynamic. Index 0 deletes it, and any
			// other index only closes the menu.
			final Dynamic info = (Dynamic) view.getTag();
			if (info != null) {
				final CommonListDialog dialog = new CommonListDialog(
						getContext());
				List<String> temp = new ArrayList<String>();
				temp.add(getString(R.string.delete_dynamic));
				temp.add(getString(R.string.cancel));
				dialog.setData(temp);
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int index, long id) {
						switch (index) {
						case 0:
							deleteDynamic(info);
							dialog.dismiss();
							break;
						default:
							dialog.dismiss();
							break;
						}

					}
				});
				dialog.show();
			}
		}
	};

	/**
	 * The server result's mData is replaced with the Dynamic itself so the handler can remove that
	 * exact row.
	 */
	private void deleteDynamic(final Dynamic info) {
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				String dynamicId = info.id;
				DataResult result = DataManager.deleteDynamic(token, dynamicId);
				result.mData = info;
				Utils.sendMessage(mHandler,
						MESSAGE_DELETE_DYNAMIC_FINISH, result);
			}
		}.start();
	}
	//----------修改头像start
	private static final int CROP=400;
	/**
	 * Request codes for the capture, pick and crop activities. CROP is the crop output's width and
	 * height in pixels.
	 */
	private static final int TAKE_BIG_PICTURE=10;
	private static final int SELECT_PICTURE=11;
	private static final int CROP_BIG_PICTURE=13;

	/**
	 * Default path for the camera photo, kept when external storage is not mounted at view
	 * creation.
	 */
	private String imageFileTakeLocation = "/sdcard/temp.jpg";// 拍照临时存放位置
	private Uri imageTakeUri;
	private Uri imageCropUri;// 裁剪头像的路径
	private String imageFileCropLocation="/sdcard/temp2.jpg";
	private static final String IMAGE_PATH_PRE = "file://";
	/**
	 * Path of the last picture that uploaded successfully.
	 */
	private String mUploadingPath="";
	
	View.OnClickListener mOnClickUserPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Offers changing the picture, changing the name, or cancelling, and every choice
			// closes the menu.
			final CommonListDialog commonDialog=new CommonListDialog(getContext());
			ArrayList<String> items=new ArrayList<String>();
			items.add(getString(R.string.change_user_pic));
			items.add(getString(R.string.ask_modify_name));
			items.add(getString(R.string.cancel));
			commonDialog.setData(items);
			commonDialog.setParams(getContext(),0);
			commonDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int index,
						long id) {
					// 0 changes the picture, 1 changes the name once the user's info has loaded, and
					// every choice closes the menu.
					if(index==0){//修改头像
						showPhotoSelectDialog();
					}else if(index==1&&mInfo!=null){
						showChangeDialog(mInfo);
					}
					commonDialog.dismiss();
				}
			});
			commonDialog.show();
		}
	};
	
	/**
	 * Index 0 starts the camera, writing to imageTakeUri. Index 1 opens the gallery picker, and an
	 * exception from starting it is swallowed and leaves the dialog open. Index 2 only closes the
	 * dialog.
	 */
	private void showPhotoSelectDialog() {
		final CommonListDialog photoSelectDialog = new CommonListDialog(
				getContext());
		String[] itemsString = getResources().getStringArray(
				R.array.pic_select_list);
		List<String> items = Arrays.asList(itemsString);
		photoSelectDialog.setData(items);
		photoSelectDialog.setParams(getContext(), 0);
		photoSelectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int index,
					long id) {
				switch (index) {
				case 0:
					Intent cameraintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageTakeUri);
					if (photoSelectDialog.isShowing())
						photoSelectDialog.dismiss();
					startActivityForResult(cameraintent, TAKE_BIG_PICTURE);
					break;
				case 1:
					try {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, SELECT_PICTURE);
						if (photoSelectDialog.isShowing())
							photoSelectDialog.dismiss();
					} catch (Exception e) {
					}
					break;
				case 2:
					photoSelectDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		photoSelectDialog.show();
	}
	
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Results other than RESULT_OK are ignored. Both a captured photo and a picked image
	        // go to the cropper, and only the crop result is uploaded.
	        if (resultCode == Activity.RESULT_OK) {
	            switch (requestCode) {
	                case TAKE_BIG_PICTURE:
	                   cropImageUri(imageTakeUri,CROP_BIG_PICTURE);
	                    break;
	                case SELECT_PICTURE:
	                    cropImageUri(data.getData(),CROP_BIG_PICTURE);
	                    break;
	                case CROP_BIG_PICTURE:
	                	if(imageCropUri!=null){
		                    onSelectPic(imageCropUri);
	                	}
	                    break;
	            }
	        }
	    }
	 /**
	  * Asks the system crop activity for a square 400x400 JPEG written to a new timestamped file
	  * in the app image directory. imageCropUri is updated first so the CROP_BIG_PICTURE result
	  * can find the file, and return-data is false because the image goes to that file instead.
	  */
	 private void cropImageUri(Uri uri, int code) {
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("scale", true);
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", CROP);
	        intent.putExtra("outputY", CROP);
	        FileUtils.createDir(Constant.APP_IMAGE_DIR);
	        imageCropUri=Uri.parse(IMAGE_PATH_PRE+Constant.APP_IMAGE_DIR+"/crop_"+System.currentTimeMillis()+".jpg");
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
	        intent.putExtra("return-data", false);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        intent.putExtra("noFaceDetection", false);
	        startActivityForResult(intent, code);
	    }

	    /**
	     * A content: URI is first copied to a local file; other schemes use the URI's path as it
	     * is. The path is shown in the header at once, then uploaded, and the callback turns the
	     * upload outcome into a DataResult with status -1 unless it succeeded.
	     */
	    private void onSelectPic(final Uri uri){
	    	if(uri!=null){
	    		new Thread(){
	    			public void run() {
	    				String path=uri.getPath();
	    				String scheme=uri.getScheme();
	    				if(!scheme.startsWith("file")&&scheme.startsWith("content")){
	    					path=Utils.copyPic(uri);
	    				}
	    				Utils.sendMessage(mHandler, MESSAGE_UPDATE_USERPIC, path);
	    				new UploadUtils().uploadFileByData(path, new UploadUtils.UploadFileCallback() {
	    					
	    					@Override
	    					public void callback(String path, boolean isSuccess) {
	    						DataResult<String> result=new DataResult<String>(-1);
	    						if(isSuccess){
	    							result.mStatus=Constant.CODE_SERVER_OK;
	    							result.mData=path;
	    						}
	    						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPLOAD_PIC_FINISH, result));
	    					}
	    				});
	    			};
	    		}.start();
	    	}
	    }
	    
	    /**
	     * Saves the uploaded path as logoUrl on the user with id mUserId; the outcome only decides
	     * which toast is shown.
	     */
	    private void modifyUserPic(final String picPath){
	    	new Thread(){
	    		public void run() {
	    			long userId=mUserId;
	    			HashMap<String, Object> params=new HashMap<String, Object>();
	    			params.put("logoUrl", picPath);
	    			DataResult<Object> result=DataManager.modifyUserInfo(userId, AccountManager.getToken(), params);
		    		Message msg=mHandler.obtainMessage();
		    		msg.obj=result;
		    		msg.what=MESSAGE_MODIFY_PIC;
		    		mHandler.sendMessage(msg);
	    		};
	    	}.start();
	    }
	    
	    //----------修改头像end
	    private void showChangeDialog(final LoginConfirmInfo info){
    		// Principals get the rename title and a confirm button; every other type gets the
    		// ask-to-correct title and a submit-application button. An empty entry shows a toast
    		// and keeps the dialog open.
    		int leftBtnId=R.string.ask_to_correct;
    		int rightBtnId=R.string.submit_application;
    		int type=info.userType;
    		if(type==Constant.USERTYPE_PRINCIPAL){//园长修改姓名
    			leftBtnId=R.string.modify_name;
    			rightBtnId=R.string.confirm;
    		}
    		final CommonDialog dialog=new CommonDialog(getContext());
    		dialog.setType(CommonDialog.TYPE_INPUT);
    		dialog.setTitle(leftBtnId);
    		dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
    		dialog.setRightButton(rightBtnId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(dialog.getEditContent())){
						ToastUtil.show(R.string.name_not_null);
						return;
					}else{
						doChangeName(info.id,dialog.getEditContent());
					}
					dialog.dismiss();
				}
			});
    		dialog.setEditTextHint(R.string.please_input_correct_name);
    		dialog.setParams(getContext());
    		dialog.show();
    	}
	    
	    /**
	     * Sends the new name for the given user id (the loaded info's id). Without a connection
	     * only a toast is shown.
	     */
	    private void doChangeName(final long userId,final String newName) {
	    	if (Utils.haveInternet()) {
	    		new Thread(){
	    			@Override
	    			public void run() {
	    				HashMap<String, Object> params=new HashMap<String, Object>();
	        			params.put("name", newName);
	        			DataResult<Object> result=DataManager.modifyUserInfo(userId, AccountManager.getToken(), params);
	        			Utils.sendMessage(mHandler,MESSAGE_MODIFY_NAME, result);
	    			}
	    		}.start();
			}else{
				ToastUtil.show(R.string.network_not_connect);
			}
		}
	    
	    private void updateUserHead(String path){
	    	if(!TextUtils.isEmpty(path)){
	    		Utils.displayImage(IMAGE_PATH_PRE+path,mUserPic);
	    	}
	    }

	/**
	 * Adds nothing to the parent's behaviour.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
