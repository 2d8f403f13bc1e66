/*
 * Runs the principal's home page, which loads the user's classes and keeps a badge showing the
 * number of new dynamic messages. onCreateView builds the views, starts a background load of the
 * class list and registers a broadcast receiver. Worker threads post their results to mHandler,
 * which updates the title, the arrow and the badge on the handler's thread. Each click opens
 * another activity, passing school or class data when it has been loaded, and then reloads the
 * classes if none are held yet. The receiver registered in onCreateView is unregistered in
 * onDestroy.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.PushManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.DynamicMessage;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.ClassListActivity;
import com.zenbelor.guaiguai.ui.DynamicMessageListActivity;
import com.zenbelor.guaiguai.ui.KinderGartenDynamicListActivity;
import com.zenbelor.guaiguai.ui.MonitorActivity;
import com.zenbelor.guaiguai.ui.NoticeListActivity;
import com.zenbelor.guaiguai.ui.PublishDynamicActivity;
import com.zenbelor.guaiguai.ui.TeacherDynamicRankActivity;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 园长首页
 */
public class PrincipalHomePageFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Index into mClassInfos of the class whose school id or class info is handed to the pages
	 * opened from onClick.
	 */
	private int mSelectIndex;
	/**
	 * Message codes for mHandler: a finished class load, a broadcast saying new dynamic messages
	 * exist, and the list of new messages ready to show.
	 */
	private static final int MESSAGE_LOAD_CLASS_FINISH = 3;
	private static final int MESSAGE_NEW_DYNAMIC_MESSAGE = 12;
	private static final int MESSAGE_UPDATE_DYNAMIC_MESSAGE_VIEW = 14;

	private View mTitleArrow;//titl头部箭头
	private TextView mTitleClassTv;//titl头部首页文字
	private TextView mNewDynamicCountTv;
	/**
	 * Stays null until a successful load returns at least one class; the click handlers and
	 * checkClassInfo test it for null or empty.
	 */
	private List<ClassInfo> mClassInfos;

	// 处理消息
		Handler mHandler = new Handler() {
			// A no-argument Handler binds to the looper of the thread that creates it, so worker
			// threads post here and the views are touched only on that thread.
			public void handleMessage(Message msg) {
				// A result that comes back after the fragment has left its activity is dropped.
				if (getContext() == null) {
					return;
				}
				switch (msg.what) {
				case MESSAGE_LOAD_CLASS_FINISH:
					DataResult<List<ClassInfo>> result = (DataResult<List<ClassInfo>>) msg.obj;
					// On any status other than server OK, the title, the arrow and mClassInfos are
					// left as they were.
					if (result.mStatus == Constant.CODE_SERVER_OK) {
						List<ClassInfo> infos = result.mData;
						// An empty list keeps mClassInfos unchanged, so a later click retries the
						// load; otherwise the title comes from the first class, e.g. school "S",
						// grade "G" and class "C" give "SGC" plus the kindergarten string.
						if (infos.size() > 0) {
							ClassInfo info = infos.get(0);
							String title = info.schoolName + info.gradeName
									+ info.className;
							mTitleClassTv.setText(title
									+ getString(R.string.kindergarten));
							mClassInfos = infos;
						}
						// The arrow appears only when there is more than one class to choose from.
						if (infos.size() > 1) {
							mTitleArrow.setVisibility(View.VISIBLE);
						} else {
							mTitleArrow.setVisibility(View.GONE);
						}
					}
					break;
				case MESSAGE_NEW_DYNAMIC_MESSAGE:
					updateNewDynamicMessage();
					break;
				case MESSAGE_UPDATE_DYNAMIC_MESSAGE_VIEW:
					updateNewDynamicView((List<DynamicMessage>) msg.obj);
					break;
				}
			}
		};

	// 添加任务广播
	BroadcastReceiver mOnAddTaskReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The constant is on the left of equals, so an intent with no action simply fails the
			// test; the other filtered actions fall through with no effect.
			if (Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE
					.equals(action)) {
				// onReceive does no work itself and only hands off to the handler, which starts
				// the background read.
				Utils.sendMessage(mHandler,
						MESSAGE_NEW_DYNAMIC_MESSAGE, 0);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_kindergarten, container,
				false);
		initView(view);

		// The load runs on its own thread, so the view is returned before the classes arrive.
		loadClass();

		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver();
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.common_title_left_img).setVisibility(View.GONE);
		view.findViewById(R.id.common_title_right_img)
				.setVisibility(View.GONE);
		mTitleClassTv = (TextView) view
				.findViewById(R.id.common_title_middle_tv);
		mTitleArrow = view.findViewById(R.id.common_title_middle_arrow);

		view.findViewById(R.id.kindergarten_class_manager_view)
				.setOnClickListener(this);
		view.findViewById(R.id.kindergarten_dynamic_message_list_view)
				.setOnClickListener(this);
		view.findViewById(R.id.kindergarten_send_notice_view)
				.setOnClickListener(this);
		view.findViewById(R.id.kindergarten_send_dynamic_view)
				.setOnClickListener(this);
		view.findViewById(R.id.kindergarten_teacher_rank_view)
				.setOnClickListener(this);
		view.findViewById(R.id.kindergarten_dynamic_list_view)
				.setOnClickListener(this);
		view.findViewById(R.id.kindergarten_monitor_view)
				.setOnClickListener(this);
		view.findViewById(R.id.kindergarten_notice_view)
				.setOnClickListener(this);

		mNewDynamicCountTv = (TextView) view
				.findViewById(R.id.kindergarten_dynaic_message_new_count_tv);

	}

	@Override
	public void onClick(View view) {
		// School id 0 is sent when no classes have been loaded yet.
		long schoolId;
		switch (view.getId()) {
		case R.id.kindergarten_send_dynamic_view:
			Bundle bundle = new Bundle();
			// The same publish activity serves both buttons; publishType 1 is used here and 2 for
			// the notice button.
			bundle.putInt("publishType", 1);
			schoolId = 0;
			if (mClassInfos != null && mClassInfos.size() > 0) {
				schoolId = mClassInfos.get(mSelectIndex).schoolId;
			}
			bundle.putLong("schoolId", schoolId);

			Utils.gotoActivity(getContext(), PublishDynamicActivity.class,
					bundle, false);
			// 初始化班级信息
			checkClassInfo();
			break;
		case R.id.kindergarten_send_notice_view:
			bundle = new Bundle();
			bundle.putInt("publishType", 2);
			schoolId = 0;
			if (mClassInfos != null && mClassInfos.size() > 0) {
				schoolId = mClassInfos.get(mSelectIndex).schoolId;
			}
			bundle.putLong("schoolId", schoolId);

			Utils.gotoActivity(getContext(), PublishDynamicActivity.class,
					bundle, false);
			// 初始化班级信息
			checkClassInfo();
			break;
		case R.id.kindergarten_dynamic_list_view:
			bundle = new Bundle();
			bundle.putInt("type", 1);
			ArrayList<ClassInfo> list = new ArrayList<ClassInfo>();
			if (mClassInfos != null && mClassInfos.size() > 0) {
				// With one class, the loaded list itself is passed, and the cast needs it to be an
				// ArrayList; with several classes, only the first one is passed.
				if (mClassInfos.size() == 1) {
					list = (ArrayList<ClassInfo>) mClassInfos;
				} else {
					list = new ArrayList<ClassInfo>();
					list.add(mClassInfos.get(0));
				}
			}
			// list stays empty when no classes are loaded; the page then loads them on a pull.
			bundle.putSerializable("classInfo", list);
			Utils.gotoActivity(getContext(),
					KinderGartenDynamicListActivity.class, bundle, false);
			// 初始化班级信息
			checkClassInfo();
			break;
		case R.id.kindergarten_notice_view:
			bundle = new Bundle();

			Utils.gotoActivity(getContext(), NoticeListActivity.class, bundle,
					false);
			// 初始化班级信息
			checkClassInfo();
			break;
		case R.id.kindergarten_dynamic_message_list_view:
			bundle = new Bundle();

			Utils.gotoActivity(getContext(),
					DynamicMessageListActivity.class, bundle, false);
			// 初始化班级信息
			checkClassInfo();
			break;
		case R.id.kindergarten_teacher_rank_view:
			// These two pages get a null bundle and read no extras from this fragment.
			Utils.gotoActivity(getContext(),
					TeacherDynamicRankActivity.class, null, false);
			checkClassInfo();
			break;
		case R.id.kindergarten_monitor_view:
			Utils.gotoActivity(getContext(), MonitorActivity.class, null,
					false);
			checkClassInfo();
			break;
		case R.id.kindergarten_class_manager_view:
			// 班级尚未加载时不跳转，只重新加载
			if (mClassInfos != null && mClassInfos.size() > 0) {
				bundle = new Bundle();
				bundle.putSerializable("classInfo", mClassInfos
						.get(mSelectIndex));

				Utils.gotoActivity(getContext(), ClassListActivity.class, bundle,
						false);
			}
			checkClassInfo();
			break;
		}
	}

	/**
	 * 班级信息为空时重新加载
	 */
	private void checkClassInfo() {
		// Each call that finds no classes starts a new thread, so several quick clicks before the
		// first result arrives can start several loads.
		if (mClassInfos == null || mClassInfos.size() <= 0) {
			// 加载班级信息
			loadClass();
		}
	}

	/**
	 * 加载班级
	 */
	private void loadClass() {
		// The network call runs off the handler's thread; its result, failed or not, is always
		// posted back as MESSAGE_LOAD_CLASS_FINISH.
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				long userId = AccountManager.getUserId();
				int userType = AccountManager.getUserType();
				DataResult<List<ClassInfo>> result = DataManager
						.getClassInfoList(token, userId, userType);
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_LOAD_CLASS_FINISH, result));
			}
		}.start();
	}

	/**
	 * 加载新动态消息
	 */
	private void updateNewDynamicMessage() {
		new Thread() {
			@Override
			public void run() {
				// Reading the stored new messages happens on a worker thread; the list, which may
				// be null, goes to the handler as the message object.
				List<DynamicMessage> result = PushManager.getInstance()
						.getAllNewDynamicMessage();

				Utils.sendMessage(mHandler,
						MESSAGE_UPDATE_DYNAMIC_MESSAGE_VIEW, result);
			}
		}.start();
	}

	/**
	 * 更新新动态消息界面
	 * 
	 * @param list
	 */
	private void updateNewDynamicView(List<DynamicMessage> list) {
		// A null or empty list hides the badge; three messages show the text "3".
		if (list == null || list.size() == 0) {

			mNewDynamicCountTv.setVisibility(View.GONE);
		} else {
			int count = list.size();
			if (count > 0) {
				mNewDynamicCountTv.setText(count + "");

				mNewDynamicCountTv.setVisibility(View.VISIBLE);
			} else {
				mNewDynamicCountTv.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 注册添加task广播接收者
	 */
	private void registerReceiver() {
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ADD_UPLOAD_TASK_ACTION);
		filter
				.addAction(Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE);
		filter.addAction(Constant.BROADCAST_SCROLL_TO_TOP);

		// getContext is non-null here because this runs from onCreateView while the fragment is
		// attached.
		getContext().registerReceiver(mOnAddTaskReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check skips unregistering when the fragment is no longer attached to a context.
		if(getContext() != null){
			getContext().unregisterReceiver(mOnAddTaskReceiver);
		}
	}
}
