/*
 * Shows the classes of one school as a single list, grouped under grade headers. onCreate builds
 * the list, then loadData fetches the school's classes on a worker thread and posts the result to
 * mHandler. On the main thread, mHandler groups the classes by gradeId and inserts a synthetic
 * header row before each group. ClassAdapter then picks a layout per row by gradeId. loadData
 * reads mInfo.schoolId, so mInfo must already hold the "classInfo" intent extra by the time it
 * runs.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 班级管理
 */
public class ClassListActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * School context taken from the intent. It supplies schoolId for the fetch and schoolName,
	 * which is copied onto a clicked class.
	 */
	private ClassInfo mInfo;
	
	/**
	 * Renders two row kinds from one list. A ClassInfo whose gradeId is -1 is a grade header; any
	 * other ClassInfo is a class.
	 */
	private class ClassAdapter extends AbstractBaseAdapter<ClassInfo>{
		public ClassAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ClassInfo info = getByPosition(position);
			ViewHolder holder = null;
			boolean getNewView = false;
			// A recycled view is reused only if it carries a ViewHolder and is the same kind as
			// this row. Otherwise a header layout could be filled with class data, or the reverse.
			if(convertView == null || convertView.getTag() == null){
				getNewView = true;
			}else{
				holder = (ViewHolder) convertView.getTag();
				// holder.type is -1 only for header holders; class holders keep the int default of
				// 0. A mismatch in either direction forces a fresh inflate.
				if((holder.type == -1 && info.gradeId != -1) || (holder.type != -1 && info.gradeId == -1)){
					getNewView = true;
				}
			}
			if(getNewView){
				holder = new ViewHolder();
				if(info.gradeId == -1){
					convertView = inflater.inflate(R.layout.class_manager_grade_item, parent,false);
					holder.classNameTv = (TextView) convertView.findViewById(R.id.class_manager_item_name);
					// Marks this holder as a header so the recycle check above can tell the two
					// kinds apart.
					holder.type = -1;
				}else{
					convertView = inflater.inflate(R.layout.class_manager_item, parent,false);
					holder.classNameTv = (TextView) convertView.findViewById(R.id.class_manager_item_name);
					holder.divider = convertView.findViewById(R.id.class_manager_item_divider);
				}
				convertView.setTag(holder);
			}
			// Header rows show the grade name followed by the "clazz" string. Class rows join
			// gradeName and className directly.
			if(info.gradeId == -1){
				holder.classNameTv.setText(info.gradeName + getString(R.string.clazz));
			}else{
				holder.classNameTv.setText(info.gradeName + info.className);
			}
			return convertView;
		}
		
		/**
		 * Caches row views. divider is looked up only for class rows and stays null on headers.
		 */
		class ViewHolder {
			TextView classNameTv;
			int type;
			View divider;
		}
	}
	
	private ClassAdapter mAdapter;
	
	/** 页面消息处理 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds the adapter's list only when the status is CODE_SERVER_OK; on any other
			// status the list is left as it was.
			case MESSAGE_REFRESH_DATA:
				DataResult<List<ClassInfo>> result = (DataResult<List<ClassInfo>>) msg.obj;
				int status = result.mStatus;
				if(status == Constant.CODE_SERVER_OK){
					List<ClassInfo> data = result.mData;
					List<ClassInfo> list = new ArrayList<ClassInfo>();
					// LinkedHashMap keeps grades in the order their first class arrives. For
					// example, classes A(g1), B(g2), C(g1) become {g1:[A,C], g2:[B]}.
					LinkedHashMap<Long, List<ClassInfo>> temp = new LinkedHashMap<Long, List<ClassInfo>>();
					List<ClassInfo> array = null;
					int count = data.size();
					ClassInfo info;
					for(int i = 0;i < count;i++){
						info = data.get(i);
						array = temp.get(info.gradeId);
						if(array == null){
							array = new ArrayList<ClassInfo>();
							temp.put(info.gradeId, array);
						}
						array.add(info);
					}
					// Flattens the groups into header-then-members. The example above becomes
					// [H(g1), A, C, H(g2), B], where each header takes its gradeName from the
					// first class in its group.
					Iterator<Long> iterator = temp.keySet().iterator();
					while(iterator.hasNext()){
						Long key = iterator.next();
						array = temp.get(key);
						if(array != null && array.size() > 0){
							info = new ClassInfo();
							// -1 is the sentinel that getView and the click listener use to
							// recognise header rows.
							info.gradeId = -1;
							info.gradeName = array.get(0).gradeName;
							list.add(info);
							list.addAll(array);
						}
					}
					// An empty server list produces an empty list here, which clears the view.
					mAdapter.setData(list);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_class_list);

		initView();
		loadData();
	}

	/** 加载页面数据*/
	private void loadData() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				long id = mInfo.schoolId;
				// Runs on the worker thread, so the network call never blocks the UI. Only the
				// Handler touches the adapter.
				DataResult<List<ClassInfo>> result = DataManager.getClassBySchool(token, id);
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH_DATA, result));
			}
		};
		thread.start();
	}

	/** 初始化界面*/
	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.class_manager);
		mListView = (ListView) findViewById(R.id.class_list_listview);
		mAdapter = new ClassAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	protected void initBundleData() {
		// Expects a Serializable ClassInfo under "classInfo"; the cast fails for any other type.
		mInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// Header rows (gradeId -1) open nothing. A class is wrapped in a one-element list
			// under "classInfo" with type 2.
			ClassInfo info = mAdapter.getByPosition(position);
			if(info != null && info.gradeId != -1){
				Bundle bundle = new Bundle();
				ArrayList<ClassInfo> array = new ArrayList<ClassInfo>();
				// The clicked ClassInfo is changed in place to carry the school name before it is
				// passed on.
				info.schoolName = mInfo.schoolName;
				array.add(info);
				bundle.putSerializable("classInfo", array);
				bundle.putInt("type", 2);
				Utils.gotoActivity(mContext, KinderGartenDynamicListActivity.class, bundle, false);
			}
		}
	};
}
