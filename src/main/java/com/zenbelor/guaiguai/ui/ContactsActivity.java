/*
 * Shows the user's contacts as swipeable tabs: parents, teachers, and one tab per class.
 * refreshData fetches the friend map on a worker thread, and mHandler passes a successful result
 * to updateContacts. updateContacts rebuilds the ordered group map mData, fills mFriendList for
 * searching, and sets the tab labels. ContactsPageAdapter then creates one ContactsListFragment
 * per group, in map order. When another screen broadcasts BROADCAST_CONTACTS_SELECTED, this page
 * finishes after a short delay. The receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Friend;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.fragment.ContactsListFragment;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.DataView;
import com.zenbelor.guaiguai.view.TabIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 通讯录
 */
public class ContactsActivity extends BaseFragmentActivity implements View.OnClickListener , TabIndicator.OnTabClickListener{
	private ViewPager mViewPager;
	private TabIndicator mIndicator;
	private View mTabView;
	/**
	 * Group label mapped to its contacts, in tab order. Class keys hold a tab label and a class id
	 * separated by a comma.
	 */
	private LinkedHashMap<String,ArrayList<Friend>> mData = new LinkedHashMap<String,ArrayList<Friend>>();
	private ContactsPageAdapter mAdapter;
	private ArrayList<Long> mClassId = new ArrayList<Long>();
	private DataView mDataView;
	
	/**
	 * Every contact from every group in one flat list, handed to the search page.
	 */
	private ArrayList<Friend> mFriendList = new ArrayList<Friend>();
	
	/** 广播接收*/
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Constant.BROADCAST_CONTACTS_SELECTED.equals(intent.getAction())){
				// The finish is posted 300 ms later through mHandler rather than run immediately.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mContext.finish();
					}
				}, 300L);
			}
		}
	};
	
	/** 页面消息处理 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_DATA:
				DataResult<HashMap<String,Object>> result = (DataResult<HashMap<String,Object>>) msg.obj;
				int status = result.mStatus;
				HashMap<String,Object> data = result.mData;
				if(status == Constant.CODE_SERVER_OK){
					// Only a successful result rebuilds the tabs; a failure shows the retry state
					// and a toast instead.
					updateContacts(data);
					Utils.updateDataView(true, mDataView, null, null);
				}else{
					Utils.updateDataView(false, mDataView, null, null);
					ToastUtil.show(R.string.tips_load_fail);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/** 页面切换监听*/
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator in step with swipes; onTabClick handles the reverse direction.
			mIndicator.setTabSelect(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_contacts);
		initView();
		getData(Constant.DATA_OP_REFRESH);
		registerBroadcast();
	}
	
	/** 注册广播*/
	private void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_CONTACTS_SELECTED);
        registerReceiver(receiver, filter);
	}

	/** 初始化界面*/
	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.contacts);
		mTabView = findViewById(R.id.contacts_indicator_view);
		mViewPager = (ViewPager) findViewById(R.id.contacts_vp);
		mAdapter = new ContactsPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mIndicator = (TabIndicator) findViewById(R.id.contacts_tab_indicator);
		findViewById(R.id.contacts_search_btn).setOnClickListener(this);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// Keeps up to three pages on each side of the current one alive, so nearby tabs are not
		// rebuilt when swiping.
		mViewPager.setOffscreenPageLimit(3);
		mIndicator.setOnTabClickListener(this);
		
		mDataView = (DataView) findViewById(R.id.common_data_view);
		mDataView.showType(DataView.STATUS_LOADING);
		mDataView.setOnClickReloadView(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mDataView.showType(DataView.STATUS_LOADING);
				getData(Constant.DATA_OP_REFRESH);
			}
		});
	}
	
	@Override
	public void refreshData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				String token = AccountManager.getToken();
				int userType = AccountManager.getUserType();
				DataResult<HashMap<String, Object>> result = DataManager.getFriendList(token, userType);
				Utils.sendMessage(mHandler, MESSAGE_REFRESH_DATA, result);
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_search_btn:
			Bundle bundle = new Bundle();
			bundle.putSerializable("friendList", mFriendList);
			Utils.gotoActivity(mContext, SearchContactsActivity.class,bundle, false);
			break;

		default:
			break;
		}
	}
	
	class ContactsPageAdapter extends FragmentPagerAdapter{

		public ContactsPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Finds the group at this position by walking mData's keys in insertion order, which
			// is the same order updateContacts used for the tabs.
			Fragment fragment = new ContactsListFragment();
			Bundle bundle = new Bundle();
			ArrayList<Friend> data = null;
			Iterator<String> iter = mData.keySet().iterator();
			int index = 0;
			long classId = 0L;
			while(iter.hasNext()){
				String key = iter.next();
				if(index++ == position){
					data = mData.get(key);
					String[] ss = key.split(",");
					// Takes the id after the comma. Keys without a comma, such as the parent or
					// teacher labels, throw here, the exception is swallowed, and classId stays 0.
					try {
						classId = Long.parseLong(ss[1]);
					} catch (Exception e) {
					}
					break;
				}
			}
			bundle.putSerializable("friendList", data);
			bundle.putLong("classId",classId);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per group, so the pager is empty until updateContacts has run successfully.
			return mData.size();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void updateContacts(HashMap<String,Object> data){
		if(data != null){
			LinkedHashMap<String,ArrayList<Friend>> temp = new LinkedHashMap<String,ArrayList<Friend>>();
			// mFriendList is cleared so repeated refreshes do not pile up duplicates.
			mFriendList.clear();
			ArrayList<Friend> subList = (ArrayList<Friend>) data.get("parentList");
			if(subList != null){
				mFriendList.addAll(subList);
				// Groups are added in a fixed order (parents, teachers, then classes), and the
				// tabs and pages follow that order.
				temp.put(getString(R.string.parent), subList);
			}
			subList = (ArrayList<Friend>) data.get("teacherList");
			if(subList != null){
				mFriendList.addAll(subList);
				temp.put(getString(R.string.teacher), subList);
			}
			HashMap<String,ArrayList<Friend>> map = (HashMap<String,ArrayList<Friend>>)data.get("classList");
			// Class groups follow the iteration order of the server's HashMap. Empty or null class
			// lists get no tab.
			if(map != null && !map.isEmpty()){
				Iterator<String> iter = map.keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					subList = map.get(key);
					if(subList != null && subList.size() > 0){
						// Members are copied to mFriendList before the marker below is inserted,
						// so the search list never contains the marker.
						mFriendList.addAll(subList);
						int count = subList.size();
						for(int i = 0;i < count;i++){
							// Inserts a single Friend of type 1 in front of the first member whose
							// openId is 0 or less, then stops. For example, [a(5), b(0), c(0)]
							// becomes [a, marker, b, c].
							if(subList.get(i).openId <= 0){
								Friend f = new Friend();
								f.type = 1;
								subList.add(i, f);
								break;
							}
						}
						temp.put(key, subList);
					}
				}
			}
			int tabCount = temp.keySet().size();
			// The tab strip is only set up and shown when there are at least two groups. With a
			// single group, the page shows that list without tabs.
			if(tabCount > 1){
				String[] tabs = new String[tabCount];
				int index = 0;
				Iterator<String> iter = temp.keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					// Tab labels use the part of the key before the first comma, so the class id
					// never appears in a label.
					key = key.split(",")[0];
					tabs[index++] = key;
				}
				mIndicator.setTabs(tabs);
				mIndicator.setTabSelect(0);
				mTabView.setVisibility(View.VISIBLE);
			}
			// The new map is swapped in whole before the pager is notified, so getCount and
			// getItem read a consistent set of groups.
			mData = temp;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTabClick(int index) {
		mViewPager.setCurrentItem(index, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate. Without it the receiver would stay registered
		// after the page is destroyed.
		unregisterReceiver(receiver);
	}
}
