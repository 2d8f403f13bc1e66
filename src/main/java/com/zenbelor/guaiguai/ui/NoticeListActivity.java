/*
 * Shows a paged list of notices for one class: fetches run on background threads and post their
 * results to mHandler, which alone updates NoticeAdapter and the dialogs on the main thread. A
 * refresh asks the server relative to the first notice held and replaces the list, while a
 * load-more asks relative to the last notice and appends to it. mIsLoading and mHasNoMoreData are
 * shared by the scroll listener and the handler so that scrolling does not start overlapping or
 * pointless load-more requests. Tapping a row opens NoticeDialog, where a parent's confirm marks
 * an unread notice read. A row's remind button opens RemindParentDialog and then fills it with
 * students fetched for that notice.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.ImageInfo;
import com.zenbelor.guaiguai.business.model.Notice;
import com.zenbelor.guaiguai.business.model.Student;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractPullBaseAdapter;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.DataView;
import com.zenbelor.guaiguai.view.NoticeDialog;
import com.zenbelor.guaiguai.view.RemindParentDialog;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener{


	private final static int MESSAGE_LOAD_CLASS_FINISH = 3;
	
	private ListView mListView;
	private NoticeAdapter mAdapter;
	
	private SwipeRefreshLayout mRefreshLayout;
	
	/**
	 * Set on the main thread when a load-more starts and cleared when any list result arrives; the
	 * scroll listener checks it so a second load-more is not started while one is pending.
	 */
	private boolean mIsLoading;
	/**
	 * Set once a page comes back shorter than Constant.PAGE_SIZE, which stops scroll-triggered
	 * loads; a successful refresh resets it before checking the new count.
	 */
	private boolean mHasNoMoreData;
	
	private ClassInfo mClassInfo;
		
	/**
	 * Row count for the next testNotice call, which lowers it by one each time, so successive
	 * calls build 11, 10, 9 rows.
	 */
	int pageSize = 11;
	private DataView mDataView;
	
	private int mUserType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_page);
		// Must be read before initView, which picks the title variant from it, and before any row
		// is bound.
		mUserType=AccountManager.getUserType();
		initView();
		// The first fetch is a refresh, and DataView stays in its loading state until the handler
		// passes the result to Utils.updateDataView.
		getData(Constant.DATA_OP_REFRESH);
	}
	
	@Override
	protected void initBundleData() {
		// Null when the intent has no classInfo, in which case the fetch threads send classId 0.
		mClassInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
	}
	
	
	private void initView() {
		// user types 100 and 2000 may not publish notices
		if(mUserType == Constant.USERTYPE_PARENT || mUserType == Constant.USERTYPE_PRINCIPAL){
			TitleInitialiser.initCommonTitle(mContext, R.string.notice);
		}else{
			TitleInitialiser.initCommonTitle(mContext, R.string.notice, R.string.publish_notice, this);
		}
		
		mDataView = (DataView) findViewById(R.id.common_data_view);
		mDataView.setNodataTips(R.string.no_notice);
		mDataView.showType(DataView.STATUS_LOADING);
		// The reload action shows the loading state again and repeats the first refresh.
		mDataView.setOnClickReloadView(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mDataView.showType(DataView.STATUS_LOADING);
				getData(Constant.DATA_OP_REFRESH);
			}
			
		});
		mListView = (ListView) findViewById(R.id.notice_list_listview);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notice_list_refresh_view);
		mRefreshLayout.setColorSchemeResources(R.color.common_orange);
		mAdapter = new NoticeAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notice_list_refresh_view);
		mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		// Pull-to-refresh starts disabled; the layout is handed to Utils.updateDataView with every
		// refresh result.
		mRefreshLayout.setEnabled(false);
		mListView.setOnScrollListener(mOnScrollListener);
	}

	SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			getData(Constant.DATA_OP_REFRESH);
		}
	};
	
	
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible, for example firstVisibleItem 5 plus 6 visible
			// rows equals a total of 11; a total of 1 or less is ignored, and the two flags block
			// repeats while a load is pending or after the last page.
			if(firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 1 && !mIsLoading && !mHasNoMoreData){
				loadMoreData();
			}
		}
	};
	
	
	
	
	// type: 0 refresh, 1 load more, 2 nothing to load
	@Override
	public void getData(int type) {
		switch (type) {
		// The init operation does nothing here.
		case Constant.DATA_OP_INIT:
			
			break;
		case Constant.DATA_OP_LOAD_MORE:
			loadMoreData();
			break;
		case Constant.DATA_OP_REFRESH:
			refreshData();
			break;
		default:
			break;
		}
	}

	@Override
	public void loadMoreData() {
		// Set before the worker starts so that scroll callbacks arriving in the meantime already
		// see the load as pending.
		mIsLoading = true;
		new Thread() {
			public void run() {
				String token = AccountManager.getToken();
				// The paging anchor is the id of the last notice held; if no notice is found at
				// that index, the id is sent as an empty string.
				Notice info = mAdapter.getByPosition(mAdapter.getDataCount() - 1);
				String id = "";
				if(info != null){
					id = info.noticeId;
				}
				long classId = 0;
				if(mClassInfo != null){
					classId = mClassInfo.classId; 
				}
				DataResult<List<Notice>> result = 
						DataManager.getNoticeList(token,classId, id , Constant.PAGE_SIZE, Constant.SERVER_OP_LOAD_MORE);
				// The result travels through mHandler so the adapter is only touched on the main
				// thread.
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LOAD_MORE_DATA, result));
			};
		}.start();
	}

	@Override
	public void refreshData() {
			new Thread() {
				public void run() {
					String token = AccountManager.getToken();
					// A refresh anchors on the first notice in the list, and the handler then
					// replaces the whole list with what the server returns.
					Notice info = mAdapter.getByPosition(0);
					String id = "";
					if(info != null){
						id = info.noticeId;
					}
					
					long classId = 0;
					if(mClassInfo != null){
						classId = mClassInfo.classId; 
					}
					DataResult<List<Notice>> result = 
							DataManager.getNoticeList(token,classId, id , Constant.PAGE_SIZE, Constant.SERVER_OP_REFRESH);
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH_DATA, result));
				};
			}.start();
	}
	
	private static final int MESSAGE_LOAD_UNREAD_PARENT_LIST = 5;
	/**
	 * Created during field initialisation on the main thread, so it handles messages there; the
	 * msg.what value picks how msg.obj is cast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DataResult<List<Notice>> result;
			switch (msg.what) {
			case MESSAGE_LOAD_UNREAD_PARENT_LIST:
				// Students are delivered only to the most recently opened remind dialog; a non-OK
				// status leaves it as it was.
				if(mRemindDialog != null){
					DataResult<List<Student>> resultStudent = (DataResult<List<Student>>) msg.obj;
					if(resultStudent.mStatus == Constant.CODE_SERVER_OK){
						mRemindDialog.setData(resultStudent.mData);
					}
				}
				break;
			// more notices loaded
			case MESSAGE_LOAD_MORE_DATA:
				// A load-more page is appended only while mIsLoading still holds, and a refresh
				// that finishes first has already cleared it. Either way the flag ends false.
				if(mIsLoading){
					result = (DataResult<List<Notice>>) msg.obj;
					if(result.mStatus == Constant.CODE_SERVER_OK){
						List<Notice> data = result.mData;
						mAdapter.addData(result.mData);
						// A full page means more may follow, while a shorter or null page marks
						// the end; for example, if PAGE_SIZE were 10, a page of 4 would set
						// STATE_NO_MORE.
						if(data != null && data.size() >= Constant.PAGE_SIZE){
							mAdapter.setState(AbstractPullBaseAdapter.STATE_LOADING);
						}else{
							mHasNoMoreData = true;
							mAdapter.setState(AbstractPullBaseAdapter.STATE_NO_MORE);
						}
					}else{
						// mHasNoMoreData stays false after a failure, so reaching the bottom again
						// retries the load.
						ToastUtil.show(R.string.tips_load_fail);
					}
				}
				mIsLoading = false;
				break;
			// notices refreshed
			case MESSAGE_REFRESH_DATA:
				result = (DataResult<List<Notice>>) msg.obj;
				if(result.mStatus == Constant.CODE_SERVER_OK){
					// After a successful refresh, fewer than PAGE_SIZE notices means everything is
					// shown, so load-more is switched off and the footer state becomes STATE_NONE
					// rather than STATE_NO_MORE.
					mHasNoMoreData = false;
					mAdapter.setData(result.mData);
					if(mAdapter.getDataCount() < Constant.PAGE_SIZE){
						mAdapter.setState(AbstractPullBaseAdapter.STATE_NONE);
						mHasNoMoreData = true;
					}else{
						mAdapter.setState(AbstractPullBaseAdapter.STATE_LOADING);
					}
					Utils.updateDataView(true, mDataView, mAdapter, mRefreshLayout);
				}else{
					Utils.updateDataView(false, mDataView, mAdapter, mRefreshLayout);
					ToastUtil.show(R.string.tips_load_fail);
				}
				// Both outcomes clear mIsLoading and stop the pull-to-refresh spinner.
				mIsLoading = false;
				mRefreshLayout.setRefreshing(false);
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Builds a successful local page of pageSize notices where unreadNum and publisherId equal the
	 * index, readState alternates 0, 1, 0, and each notice has the same six image links.
	 */
	public DataResult<List<Notice>> testNotice(){
		DataResult<List<Notice>> result = new DataResult<List<Notice>>(Constant.CODE_SERVER_OK);
		List<Notice> data = new ArrayList<Notice>();
		Notice info;
		int count = pageSize;
		
		for (int i = 0; i < count; i++) {
			info = new Notice();
			info.unreadNum = i;
			info.publishTime = System.currentTimeMillis();
			info.content = "开发为克服了进口量为能克服你看我能否考虑未来了我就饿了据了解俄就来我家来接我了就来我家了解我了解俄另外金额了解我看看来你呢里那看来我能否你：" + i;
			info.noticeId = "" + i;
			info.publisherId =  i;
			info.publisherName = "用户" + i;
			info.readState = i%2;
			info.imgList = new ArrayList<String>();
			info.imgList.add("http://img.ivsky.com/img/bizhi/pre/201507/03/qixi_lanman.jpg");
			info.imgList.add("http://img.ivsky.com/img/bizhi/pre/201507/03/qixi_lanman-001.jpg");
			info.imgList.add("http://img.ivsky.com/img/bizhi/pre/201507/03/qixi_lanman-005.jpg");
			info.imgList.add("http://img.ivsky.com/img/bizhi/pre/201507/03/qixi_lanman-006.jpg");
			info.imgList.add("http://img.ivsky.com/img/bizhi/pre/201507/02/ershisi_jieqi_hanlu.jpg");
			info.imgList.add("http://img.ivsky.com/img/bizhi/pre/201507/02/ershisi_jieqi_hanlu-001.jpg");
			data.add(info);
		}
		pageSize--;
		result.mData = data;
		return result;
	}
	
	
	@Override
	public void onClick(View v) {
		// The activity listens to the title's right button and to each row's content view, and it
		// tells them apart by view id.
		if(v.getId() == R.id.notice_item_remind_btn){
			Notice info = (Notice) v.getTag();
			showRemindDialog(info);
		}else if(v.getId() == R.id.common_title_right_btn){
			// The publish page receives the current class and PUBLISH_TYP_NOTICE as its publish
			// type.
			Bundle bundle = new Bundle();
			bundle.putSerializable("classInfo", mClassInfo);
			bundle.putInt("publishType", Constant.PUBLISH_TYP_NOTICE);
			Utils.gotoActivity(mContext, PublishDynamicActivity.class, bundle, false);
		}else if(v.getId() == R.id.notice_item_content_view){
			Notice info = (Notice) v.getTag();
			showNoticeDialog(info);
		}
		
	}

	private void showRemindDialog(Notice info) {
		RemindParentDialog dialog = new RemindParentDialog(mContext);
		dialog.show();
	}
	
	/**
	 * Builds notice rows on top of AbstractPullBaseAdapter, which supplies the inflater together
	 * with setData, addData, getByPosition and setState used by the handler.
	 */
	class NoticeAdapter extends AbstractPullBaseAdapter<Notice> {
		public NoticeAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated afresh, so the remind listener is
			// attached once per inflated row, while the notice tags it reads are reset on every
			// bind.
			if(convertView == null || convertView.getTag() == null){
				convertView = inflater.inflate(R.layout.notice_item, parent,false);
				holder = new ViewHolder();
				holder.contentTv = (TextView) convertView.findViewById(R.id.notice_item_content_tv);
				holder.remindBtn = (TextView) convertView.findViewById(R.id.notice_item_remind_btn);
				holder.timeTv = (TextView)convertView.findViewById(R.id.notice_item_time);
				holder.unreadCountTv = (TextView)convertView.findViewById(R.id.notice_item_parent_count);
				holder.contentView =  convertView.findViewById(R.id.notice_item_content_view);
				holder.remindBtn.setOnClickListener(mOnClickRemindListener);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Notice info = getByPosition(position);
			if(info != null){
				holder.remindBtn.setTag(info);
				holder.contentTv.setText(info.content);
				// The line shows the formatted date and, when a publisher name exists, "-", the
				// name and the relationship text for the notice's userType.
				String timeContent = DateUtils.getDateFormat(info.publishTime, "MM月dd日");
				String publisher = info.publisherName;
				if(!Utils.isStringNull(publisher)){
					timeContent +=  "-" + publisher + Constant.getRelationshipText(info.userType, 0);
				}
				holder.timeTv.setText(timeContent);
				holder.contentView.setTag(info);
				holder.contentView.setOnClickListener(NoticeListActivity.this);
				// Parents see neither the unread count nor the remind button, and principals get
				// an INVISIBLE count, which still takes up space. Other users see the count, and
				// they see the remind button only when unreadNum is above 0, with bottom padding
				// on the content to leave room for it.
				if(mUserType == Constant.USERTYPE_PARENT){
					holder.unreadCountTv.setVisibility(View.GONE);
					holder.contentTv.setPadding(0, 0, 0, 0);
					holder.remindBtn.setVisibility(View.GONE);
				}else{
					
					holder.remindBtn.setTag(info);
					if(mUserType == Constant.USERTYPE_PRINCIPAL){
						holder.unreadCountTv.setVisibility(View.INVISIBLE);
						holder.remindBtn.setVisibility(View.GONE);
					}else{
						if(info.unreadNum == 0){
							holder.unreadCountTv.setText(getString(R.string.all_parent_readed));
							holder.unreadCountTv.setTextColor(getResources().getColor(R.color.common_orange));
							holder.remindBtn.setVisibility(View.GONE);
							holder.contentTv.setPadding(0, 0, 0, 0);
						}else{
							holder.unreadCountTv.setText(getString(R.string.parent_unread,info.unreadNum));
							holder.unreadCountTv.setTextColor(getResources().getColor(R.color.common_text3));
							holder.remindBtn.setVisibility(View.VISIBLE);
							holder.contentTv.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_22));
						}
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			Notice info;
			TextView contentTv;
			TextView remindBtn;
			TextView timeTv;
			TextView unreadCountTv;
			View contentView;
		}
	}
	/**
	 * Holds the latest remind dialog so a new tap can dismiss the previous one if it is still
	 * showing, and so the handler knows where to deliver the student list.
	 */
	RemindParentDialog mRemindDialog = null;
	View.OnClickListener mOnClickRemindListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Notice info = (Notice) v.getTag();
			if(info != null){
				if(mRemindDialog != null && mRemindDialog.isShowing()){
					mRemindDialog.dismiss();
				}
				RemindParentDialog dialog = new RemindParentDialog(mContext);
				dialog.setInfo(info);
				dialog.setParams(mContext);
				dialog.show();
				mRemindDialog = dialog;
				// The dialog is shown first and receives its students later, when
				// MESSAGE_LOAD_UNREAD_PARENT_LIST arrives.
				loadUnreadParentList(info);
			}
		}
	};
	/**
	 * Set on NoticeDialog's images, whose tag is an ImageInfo carrying the Notice and the tapped
	 * index; the image pager opens the notice's imgList at that index.
	 */
	View.OnClickListener mOnClickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getTag() == null){
				return;
			}

			ImageInfo info = (ImageInfo) v.getTag();
			Bundle bundle = new Bundle();
			if(info != null ){
				Notice notice = (Notice) info.info;
				ArrayList<String> imageList = (ArrayList<String>) notice.imgList;
				int index = info.index;
				if(imageList == null){
				}else{
					bundle.putInt("startIndex", index);
					bundle.putStringArrayList("imageList", imageList);
					Utils.gotoActivity(mContext, ShowImageViewPagerActivity.class, bundle,false);
				}
			}
		}
	};
	private void showNoticeDialog(final Notice info) {
		if(info != null){
			final NoticeDialog dialog = new NoticeDialog(mContext);
			dialog.setInfo(info, mUserType);
			dialog.setParams(mContext);
			// Confirm reports the read for parents first, then closes the dialog.
			dialog.setOnClickConfirmBtn(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onParentConfirmNotice(info);
					dialog.dismiss();
				}
			});
			dialog.setOnImageClickListener(mOnClickImageListener);
			dialog.show();
		}
	}
	

	private void onParentConfirmNotice(final Notice info) {
		// Only parents report a read, and only for a notice whose readState is 0; the server call
		// runs on its own thread.
		if(mUserType == Constant.USERTYPE_PARENT){
			
			if(info.readState == 0){
				new Thread(){
					public void run() {
						String token = AccountManager.getToken();
						DataManager.readNotice(token, info.noticeId);
					};
				}.start();
			}
		}
	}
	
	private void loadUnreadParentList(final Notice info){
		new Thread(){

			@Override
			public void run() {
				String token = AccountManager.getToken();
				DataResult<List<Student>> studentResult = DataManager.getUnreadMessageStudentList(token, info.noticeId);
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_LOAD_UNREAD_PARENT_LIST, studentResult));
			}
		}.start();
		
	}
	
	/**
	 * Builds a successful result of 30 students who all share one name.
	 */
	private DataResult<List<Student>> testUnreadStudentList(){
		DataResult<List<Student>> result = new DataResult<List<Student>>(Constant.CODE_SERVER_OK);
		List<Student> data = new ArrayList<Student>();
		for(int i = 0; i < 30; i++){
			Student student = new Student();
			student.name = "张三";
			data.add(student);
		}
		result.mData = data;
		return result;
	}
	
}
