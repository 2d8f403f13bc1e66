/*
 * Shows a two-level list of cities grouped by region and returns the chosen city to the caller.
 * City data is loaded through UserInfoUtils, at once if it is cached or through a callback once
 * loading ends. Either way, message 0 on the handler swaps in the loaded list and only then
 * attaches the adapter and click listener. A child click puts the city's name ("result") and id
 * ("areaId") on the launching intent, sets RESULT_OK and finishes the activity.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.model.CityInfo;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSelectCityActivity extends BaseActivity {

	ExpandableListView listview ;
	
	/**
	 * Starts empty and is replaced in the handler by UserInfoUtils.getCityInfo(); the adapter is
	 * attached only after that, so it never reads the empty list.
	 */
	List<CityInfo> infos=new ArrayList<CityInfo>();	
	
	ExpandableListAdapter adapter=new BaseExpandableListAdapter() {
	

		@Override
		public int getChildrenCount(int groupPosition) {
			return  infos.get(groupPosition).getChildCount();
		} 
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Rows are drawn straight from infos in the view methods, so items and ids are not
			// used; hasStableIds returns false to match the constant ids.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				// The same layouts are inflated for every row of their kind, so a recycled view
				// always contains the userinfo_address_item_tv label.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.userinfo_address_child_item, null);
			}
			TextView textview = (TextView) convertView.findViewById(R.id.userinfo_address_item_tv);
			
			textview.setText(infos.get(groupPosition).getChild(childPosition).name);
			
			
			return convertView;
		}

	
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
	
		@Override
		public int getGroupCount() {
			return infos.size();
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView =LayoutInflater.from(mContext).inflate(R.layout.userinfo_address_group_item, null);
			}
			
			TextView textview = (TextView) convertView.findViewById(R.id.userinfo_address_item_tv);
			
			textview.setText(infos.get(groupPosition).name);
			
			return convertView;
			
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};
	
	ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Intent data = getIntent();
			// The name and id are looked up again by position in UserInfoUtils rather than read
			// from infos. The launching intent is reused as the result data.
			data.putExtra("result", UserInfoUtils.getCityNameByPosition(groupPosition, childPosition));
			data.putExtra("areaId", UserInfoUtils.getCityIdByPosition(groupPosition, childPosition));
			setResult(RESULT_OK,data);
			finish();
			return true;
		}
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_address);
		// mContext must be set before initView, which uses it for the title, and before initData,
		// which passes it to the loader.
		mContext = this;
		initView();
		initData();
	}
	
	/**
	 * Created on the activity's thread, so handleMessage runs there even if the load callback
	 * fires on another thread; the list and its views are touched only here.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				infos =UserInfoUtils.getCityInfo();
				listview.setAdapter(adapter);
				listview.setOnChildClickListener(mOnChildClickListener);
				listview.setVisibility(View.VISIBLE);
			}
		};
	};

	private void initData() {
		// The city data loads only once; later visits skip to posting message 0.
		if(!UserInfoUtils.isCityInfoInitialized()){
			UserInfoUtils.initCityInfo(mContext ,new UserInfoUtils.AfterCityInfoLoadFinish() {
				
				@Override
				public void callback() {
					handler.sendEmptyMessage(0);
				}
			});
		}else{
			handler.sendEmptyMessage(0);
		}
		
		
	}

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext ,R.string.select_city);
		listview =(ExpandableListView )findViewById(R.id.userinfo_address);
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing every other group keeps at most one region open; for example,
				// expanding group 2 while group 0 is open closes group 0.
				for(int i=0;i< adapter.getGroupCount();i++){
					if(groupPosition !=i)
						listview.collapseGroup(i);
				}
			}
		});
		
	}
	
}
