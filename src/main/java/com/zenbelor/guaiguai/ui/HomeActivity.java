/*
 * Home screen with three tabs backed by a ViewPager. initView builds the tab headers and picks
 * each tab's fragment by user type; selectTab keeps the header highlight, mCurrentTab and a
 * tab-change broadcast in step with the pager. A receiver registered in onCreate and unregistered
 * in onDestroy handles being kicked off, logout, and new-message notices. Unread dynamic messages
 * are read on a plain thread and passed to mHandler, which shows or hides the badge on tab 0. Two
 * back presses within EXIT_INTERVAL exit the app.
 */
package com.zenbelor.guaiguai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.wukong.demo.imkit.session.controller.SessionFragment;
import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.PushManager;
import com.zenbelor.guaiguai.business.model.DynamicMessage;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.fragment.ClassDynamicListFragment;
import com.zenbelor.guaiguai.ui.fragment.MeFragment;
import com.zenbelor.guaiguai.ui.fragment.PersonalDynamicListFragment;
import com.zenbelor.guaiguai.ui.fragment.PrincipalHomePageFragment;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.UpdateUtils;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.List;

/**
 * 首页：动态、消息、我 三个标签
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * The message code mHandler uses to receive the unread-message list from the background
	 * thread.
	 */
	private static final int MESSAGE_UPDATE_DYNAMIC_MESSAGE = 1;
	/** 两次返回键的间隔（毫秒），在此之内退出应用 */
	private static final long EXIT_INTERVAL = 2000;

	/**
	 * This order fixes the tab indexes: 0 dynamic, 1 messages, 2 me. mTabs, mFragments, the icons
	 * and the title arrays are all indexed by it, so each title array needs at least three
	 * entries.
	 */
	private static final int[] TAB_IDS = {R.id.home_tab_dynamic, R.id.home_tab_message, R.id.home_tab_me};

	private ViewPager mViewPager;
	private View[] mTabs = new View[TAB_IDS.length];
	private Fragment[] mFragments = new Fragment[TAB_IDS.length];
	/**
	 * Mirrors the pager's selected page; onClick compares against it to tell a re-tap from a
	 * switch.
	 */
	private int mCurrentTab = 0;
	/**
	 * Starting at 0 makes the first back press always show the toast, because now minus 0 far
	 * exceeds EXIT_INTERVAL.
	 */
	private long mLastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_home);
		initView();
		registerBroadcast();
		Utils.sendBroadCast(this, Constant.BROADCAST_HOME_SHOWED);
		// Checks for unread messages once at start-up; later checks come from the broadcast.
		updateNewDynamicMessage();
		UpdateUtils.checkForUpdate(this);
	}

	private void initView() {
		// The user type picks tab 0's icon and titles, and the fragments for tabs 0 and 2.
		int userType = AccountManager.getUserType();
		String[] titles = getResources().getStringArray(
				userType == Constant.USERTYPE_PRINCIPAL ? R.array.home_tabs_principal : R.array.home_tabs);
		int[] icons = {userType == Constant.USERTYPE_PRINCIPAL ? R.drawable.home_tab_school : R.drawable.home_tab_feeds,
				R.drawable.home_tab_msg, R.drawable.home_tab_me};

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_IDS.length; i++) {
			ViewGroup tab = (ViewGroup) findViewById(TAB_IDS[i]);
			// The item is inflated with attachToRoot false and then added, so its layout params
			// come from the tab container.
			View item = inflater.inflate(R.layout.home_tab_item, tab, false);
			((ImageView) item.findViewById(R.id.home_tab_item_image)).setImageResource(icons[i]);
			((TextView) item.findViewById(R.id.home_tab_item_title)).setText(titles[i]);
			// Every badge starts hidden; only tab 0's badge is later toggled by mHandler.
			item.findViewById(R.id.home_tab_item_new_image).setVisibility(View.GONE);
			tab.addView(item);
			// The click listener sits on the container, whose id onClick matches against TAB_IDS.
			tab.setOnClickListener(this);
			mTabs[i] = tab;
		}

		// 标签0：园长为幼儿园首页，其他为班级动态
		if (userType == Constant.USERTYPE_PRINCIPAL) {
			mFragments[0] = new PrincipalHomePageFragment();
		} else {
			// 不带参数：类型默认为首页标签，班级由片段自己加载（参数里没有classInfo会把班级列表置空）
			mFragments[0] = new ClassDynamicListFragment();
		}
		// 标签1：IM会话列表
		mFragments[1] = new SessionFragment();
		// 标签2：家长为"我"，老师和园长为自己的动态列表
		if (userType == Constant.USERTYPE_PARENT) {
			// Parents get MeFragment; every other user type gets its own dynamic list, marked with
			// isMy and the current user id.
			mFragments[2] = new MeFragment();
		} else {
			mFragments[2] = new PersonalDynamicListFragment();
			Bundle args = new Bundle();
			args.putBoolean("isMy", true);
			args.putLong("userId", AccountManager.getUserId());
			mFragments[2].setArguments(args);
		}

		mViewPager = (ViewPager) findViewById(R.id.home_viewpager);
		// A limit of length minus 1 (2 here) keeps all three fragments alive, so switching tabs
		// does not rebuild them.
		mViewPager.setOffscreenPageLimit(mFragments.length - 1);
		// The adapter hands out the instances prebuilt in mFragments, in TAB_IDS order.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}
		});
		// Swipes and setCurrentItem both reach selectTab through this listener, so header state
		// follows the pager either way.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Called directly because the pager does not report onPageSelected for its initial page.
		selectTab(0);
	}

	private void selectTab(int index) {
		mCurrentTab = index;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
		Intent intent = new Intent(Constant.BROADCAST_HOME_TAB_CHANGE);
		intent.putExtra("tabIndex", index);
		// Other components learn the new tab from this broadcast and its "tabIndex" extra.
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				// Tapping the current tab scrolls to the top; any other tab switches pages.
				if (i == mCurrentTab) {
					// 再次点击当前标签：回到顶部
					Utils.sendBroadCast(this, Constant.BROADCAST_SCROLL_TO_TOP);
				} else {
					// false switches without animation; selectTab then runs through the page
					// listener.
					mViewPager.setCurrentItem(i, false);
				}
				break;
			}
		}
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.BROADCAST_KICK_OFF);
		filter.addAction(Constant.BROADCAST_LOGOUT);
		filter.addAction(Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE);
		registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Being kicked off clears the account, shows a toast and opens LogoActivity; a plain
			// logout only closes this screen.
			if (Constant.BROADCAST_KICK_OFF.equals(action)) {
				// 账号在别处登录：清除账号，回到启动页
				AccountManager.logout();
				// Shows the kicked-off tip to the user.
				ToastUtil.show(R.string.tips_kick_off);
				Utils.gotoActivity(HomeActivity.this, LogoActivity.class, null, true);
			} else if (Constant.BROADCAST_LOGOUT.equals(action)) {
				finish();
			} else if (Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE.equals(action)) {
				updateNewDynamicMessage();
			}
		}
	};

	/** 读取未读的动态消息，有则在动态标签上显示提示 */
	private void updateNewDynamicMessage() {
		new Thread() {
			@Override
			public void run() {
				// Read off the main thread; the result may be null, and mHandler treats that the
				// same as empty.
				List<DynamicMessage> result = PushManager.getInstance().getAllNewDynamicMessage();
				// The handler reads the list from msg.obj.
				Utils.sendMessage(mHandler, MESSAGE_UPDATE_DYNAMIC_MESSAGE, result);
			}
		}.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_UPDATE_DYNAMIC_MESSAGE) {
				List<DynamicMessage> list = (List<DynamicMessage>) msg.obj;
				// A null or empty list hides the badge; one or more unread messages shows it.
				boolean hasNew = list != null && list.size() > 0;
				mTabs[0].findViewById(R.id.home_tab_item_new_image)
						.setVisibility(hasNew ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// Presses 1500 ms apart (under 2000) exit; a 2500 ms gap shows the toast again and
		// restarts timing from that press.
		if (now - mLastBackTime < EXIT_INTERVAL) {
			MainApplication.exitApp();
		} else {
			mLastBackTime = now;
			ToastUtil.show(R.string.tips_exit);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Drops any queued unread-message result so it is not applied to a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
	}
}
