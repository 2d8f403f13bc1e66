/*
 * Shows the members of one class in a grid, with a reload control for failures. onCreate reads the
 * relationship labels, builds the grid, title and DataView, then asks for a refresh. refreshData
 * fetches the students for mClassId on a worker thread and posts the result to mHandler. The
 * handler then fills ClassmateAdapter and updates the DataView state. Tapping a student opens the
 * student detail page with that Student.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Parent;
import com.zenbelor.guaiguai.business.model.Student;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.DataView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员
 */
public class ClassmateListActivity extends BaseActivity {
	private static final int MESSAGE_LOAD_DATA = 1;
	private DataView mDataView;
	private ClassmateAdapter mAdapter;
	/**
	 * Class whose members are listed. It is read from the "classId" extra and is 0 when the extra
	 * is absent.
	 */
	private long mClassId;
	private GridView mGridView;
	private String[] relationshipArray;
	
	/**
	 * Each grid cell shows a student's head picture, name and formatted family count.
	 */
	class ClassmateAdapter extends AbstractBaseAdapter<Student>{

		public ClassmateAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a new cell only when there is no view or tag to recycle; otherwise the
			// cached holder is reused.
			if(convertView == null || convertView.getTag() == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.classmate_list_item, parent, false);
				convertView.setTag(holder);
				holder.familyCount = (TextView) convertView.findViewById(R.id.classmate_list_item_family);
				holder.nameTv = (TextView) convertView.findViewById(R.id.classmate_list_item_name);
				holder.headPic = (ImageView) convertView.findViewById(R.id.classmate_list_item_image);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Student s = getByPosition(position);
			// A null Student leaves a recycled cell showing its previous contents.
			if(s != null){
				// familyCount is substituted into the family_group_count format string.
				holder.familyCount.setText(getString(R.string.family_group_count, s.familyCount));
				holder.nameTv.setText(s.name);
				Utils.displayImage(s.headPic, holder.headPic);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView familyCount;
			TextView nameTv;
			ImageView headPic;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message is treated as a load result: msg.what is not checked and msg.obj is
			// cast straight to the student result.
			DataResult<List<Student>> result = (DataResult<List<Student>>) msg.obj;
			if(result.mStatus == Constant.CODE_SERVER_OK){
				mAdapter.setData(result.mData);
				// true tells updateDataView the load succeeded. The adapter is passed in so the
				// DataView can base its display on the loaded data.
				Utils.updateDataView(true, mDataView, mAdapter, null);
			}else{
				Utils.updateDataView(false, mDataView, mAdapter, null);
				// On a failed status the old adapter data stays, and the user also gets a toast.
				ToastUtil.show(R.string.tips_load_fail);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_classmate_list);

		relationshipArray = getResources().getStringArray(R.array.relationship_list);
		
		initView();
		getData(Constant.DATA_OP_REFRESH);
	}
	
	@Override
	protected void initBundleData() {
		mClassId = getIntent().getLongExtra("classId", 0);
	}
	
	@Override
	public void refreshData() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Runs off the main thread. The result is handed back through mHandler, so the
				// adapter is only touched on the UI thread.
				String token = AccountManager.getToken();
				DataResult<List<Student>> result = DataManager.getClassmateList(token, mClassId);
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LOAD_DATA, result));
			}
		};
		thread.start();
	}
	
	/**
	 * Builds five sample students named with the index appended, each with familyCount 100 and two
	 * Parent entries of type 1.
	 */
	private DataResult<List<Student>> test(){
		DataResult<List<Student>> result = new DataResult<List<Student>>(Constant.CODE_SERVER_OK);
		List<Student> data = new ArrayList<Student>();
		for(int i = 0;i < 5;i++){
			Student s = new Student();
			s.name = "都小小" + i;
			s.familyCount = 100;
			s.parents = new ArrayList<Parent>();
			Parent p = new Parent();
			p.type = 1;
			s.parents.add(p);
			p = new Parent();
			p.type = 1;
			s.parents.add(p);
			data.add(s);
		}
		result.mData = data;
		return result;
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.classmate_list_gv);
		mAdapter = new ClassmateAdapter(mContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		
		TitleInitialiser.initCommonTitle(mContext, R.string.classmate);
		
		mDataView = (DataView) findViewById(R.id.common_data_view);
		// The loading state is shown before the first fetch returns.
		mDataView.showType(DataView.STATUS_LOADING);
		mDataView.setOnClickReloadView(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The reload view switches back to loading before refetching, so the user sees the
				// retry has started.
				mDataView.showType(DataView.STATUS_LOADING);
				getData(Constant.DATA_OP_REFRESH);
			}
		});
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			Student s = mAdapter.getByPosition(position);
			// The whole Student object is passed as the "studentInfo" extra.
			bundle.putSerializable("studentInfo", s);
			Utils.gotoActivity(mContext, StudentDetailActivity.class, bundle);
		}
	};
}
