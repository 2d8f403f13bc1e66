/*
 * Shows a paged list of praise and comment messages on dynamics, fetching each page on a
 * background thread and handing the result to the main thread through mHandler. On creation it
 * clears the locally held new-message state in its own thread, broadcasts the update and asks for
 * a refresh. A refresh result replaces the adapter's data, while a load-more result appends to it.
 * Either path compares the page size with Constant.PAGE_SIZE to set mHasNoMoreData, which the
 * scroll listener checks together with mIsLoading before asking for another page. Tapping a row
 * opens DynamicDetailActivity with that message's dynamicId.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.zenbelor.guaiguai.business.PushManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.business.model.DynamicMessage;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractPullBaseAdapter;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.DataView;

import java.util.ArrayList;
import java.util.List;

public class DynamicMessageListActivity extends BaseActivity {
	private ListView mListView;

	private MessageAdapter mAdapter;
	private SwipeRefreshLayout mRefreshView;
	private DataView mDataView;
	
	/**
	 * True only while a load-more request is in flight: loadMoreData sets it and the handler
	 * clears it after any result. It keeps the scroll listener from starting a second request for
	 * the same page.
	 */
	private boolean mIsLoading;
	private int mUserType;

	/**
	 * Set once a page comes back short, which stops further load-more requests; a successful
	 * refresh re-evaluates it.
	 */
	private boolean mHasNoMoreData;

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
			// Load the next page once the end of the list becomes visible
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount > 1 && !mIsLoading && !mHasNoMoreData) {
				loadMoreData();
			}
		}
	};

	int pageCount = 15;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_LOAD_MORE_DATA:// 获取更多数据
			{
				// A load-more result that arrives after mIsLoading was cleared is dropped. This
				// happens when a refresh result lands first, because the refresh branch also
				// clears the flag.
				if (mIsLoading) {
					DataResult<List<DynamicMessage>> result = (DataResult<List<DynamicMessage>>) msg.obj;
					if (result.mStatus == Constant.CODE_SERVER_OK) {
						List<DynamicMessage> data = result.mData;
						mAdapter.addData(result.mData);
						// A null page or one with fewer than PAGE_SIZE items is the last page, so
						// the footer switches to its no-more state.
						if (data == null || data.size() < Constant.PAGE_SIZE) {
							mHasNoMoreData = true;
							mAdapter.setState(AbstractPullBaseAdapter.STATE_NO_MORE);
						} else {
							mAdapter.setState(AbstractPullBaseAdapter.STATE_LOADING);
						}
					} else {
						ToastUtil.show(R.string.tips_load_fail);
					}
				}
				mIsLoading = false;
			}
				break;
			case MESSAGE_REFRESH_DATA: {
				DataResult<List<DynamicMessage>> result = (DataResult<List<DynamicMessage>>) msg.obj;
				if (result.mStatus == Constant.CODE_SERVER_OK) {
					mHasNoMoreData = false;
					mAdapter.setData(result.mData);
					// The count is read after setData, so a full first page keeps the loading
					// footer and a shorter one ends paging straight away.
					if (mAdapter.getDataCount() >= Constant.PAGE_SIZE) {
						mAdapter.setState(AbstractPullBaseAdapter.STATE_LOADING);
					}else{
						mAdapter.setState(AbstractPullBaseAdapter.STATE_NONE);
						mHasNoMoreData = true;
					}
					// The success flag lets Utils.updateDataView choose between the list and the
					// data view's other states.
					Utils.updateDataView(true, mDataView, mAdapter, mRefreshView);
				} else {
					Utils.updateDataView(false, mDataView, mAdapter, mRefreshView);
					ToastUtil.show(R.string.tips_load_fail);
				}
				mIsLoading = false;
				// Stops the swipe spinner whether the refresh succeeded or failed.
				mRefreshView.setRefreshing(false);
			}
				break;
			}
		};
	};


	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// getByPosition can return null, for example for a position outside the data, so the
			// click is ignored then.
			DynamicMessage info = mAdapter.getByPosition(position);
			if (info != null) {
				Bundle bundle = new Bundle();
				bundle.putString("dynamicId", info.dynamicId);
				Utils.gotoActivity(mContext, DynamicDetailActivity.class, bundle,
						false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_dynamic_message_list);
		initView();
		// Read before the first load so getItemView can choose the default avatar for this user
		// type.
		mUserType = AccountManager.getUserType();
		getAllNewDynamicMessageFromLocal();
		getData(Constant.DATA_OP_REFRESH);
	}

	private void getAllNewDynamicMessageFromLocal() {
		new Thread() {
			public void run() {
				PushManager.getInstance().clearAllNewDynamicMessage();
				// The broadcast is sent only after the clear has finished, so receivers see the
				// cleared state.
				Utils.sendBroadCast(mContext, Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE);
			}
		}.start();
		
	}

	@Override
	protected void initBundleData() {
	}

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.message_list);
		mListView = (ListView) findViewById(R.id.dynamic_message_listview);
		mRefreshView = (SwipeRefreshLayout) findViewById(R.id.dynamic_message_refresh);
		mAdapter = new MessageAdapter(mContext);
		mListView.setOnItemClickListener(onItemClickListener);

		mListView.setAdapter(mAdapter);
		mRefreshView.setOnRefreshListener(mOnRefreshListener);
		mRefreshView.setColorSchemeResources(R.color.common_orange);
		mListView.setOnScrollListener(mOnScrollListener);
		mDataView = (DataView) findViewById(R.id.common_data_view);
		mDataView.setNodataTips(R.string.no_dynamic_message);
		// The data view starts out loading. Its reload click shows loading again and repeats the
		// refresh request.
		mDataView.showType(DataView.STATUS_LOADING);
		mDataView.setOnClickReloadView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataView.showType(DataView.STATUS_LOADING);
				getData(Constant.DATA_OP_REFRESH);
			}
		});
		// The swipe gesture starts disabled, so the first content comes from the request made in
		// onCreate.
		mRefreshView.setEnabled(false);
	}

	@Override
	public void refreshData() {
		new Thread() {
			public void run() {
				String token = AccountManager.getToken();
				String dynamicId = "";
				// The paging cursor is the last loaded item's commentId. With an empty adapter the
				// index is -1, and dynamicId stays empty unless an item comes back.
				DynamicMessage info = mAdapter.getByPosition(mAdapter.getDataCount() - 1);
				if (info != null) {
					dynamicId = info.commentId;
				}
				DataResult<List<DynamicMessage>> result = DataManager.getDynamicMessageList(token,
                        dynamicId, Constant.PAGE_SIZE, Constant.SERVER_OP_REFRESH);
				// The result goes back to the main thread because the handler touches the adapter
				// and the views.
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH_DATA, result));
			}
		}.start();
	}

	@Override
	public void loadMoreData() {
		// Set before the thread starts so that scroll events arriving in the meantime cannot start
		// another request.
		mIsLoading = true;
		new Thread() {
			public void run() {
				String token = AccountManager.getToken();
				String dynamicId = "";
				DynamicMessage info = mAdapter.getByPosition(mAdapter
						.getDataCount() - 1);
				if (info != null) {
					dynamicId = info.commentId;
				}
				DataResult<List<DynamicMessage>> result = DataManager.getDynamicMessageList(token,
						dynamicId, Constant.PAGE_SIZE, Constant.SERVER_OP_LOAD_MORE);
				Utils.sendMessage(mHandler, MESSAGE_LOAD_MORE_DATA, result);
			}
		}.start();
	}

	class MessageAdapter extends AbstractPullBaseAdapter<DynamicMessage> {
		public MessageAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row is reused only if its tag holds a ViewHolder; otherwise a new row is
			// inflated and its children are looked up once.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(
						R.layout.dynamic_message_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.userPic = (ImageView) convertView
						.findViewById(R.id.dynamic_message_item_userpic);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.dynamic_message_item_username);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.dynamic_message_item_time_tv);
				viewHolder.praiseImage = (ImageView) convertView
						.findViewById(R.id.dynamic_message_item_praise_image);
				viewHolder.dynamicImage = (ImageView) convertView
						.findViewById(R.id.dynamic_message_item_dynamic_image);
				viewHolder.dynamicContent = (TextView) convertView
						.findViewById(R.id.dynamic_message_item_dynamic_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DynamicMessage info = getByPosition(position);
			if (info != null) {
				// Each row shows either the dynamic's text or its picture. INVISIBLE rather than
				// GONE keeps the slot's space, so rows stay the same height.
				if (TextUtils.isEmpty(info.picPath)) {
					viewHolder.dynamicContent.setVisibility(View.VISIBLE);
					viewHolder.dynamicImage.setVisibility(View.INVISIBLE);
					viewHolder.dynamicContent.setText(info.dynamicContent);
				} else {
					viewHolder.dynamicContent.setVisibility(View.INVISIBLE);
					viewHolder.dynamicImage.setVisibility(View.VISIBLE);
					// Clears any bitmap left from the recycled row's previous item before the new
					// picture is requested.
					viewHolder.dynamicImage.setImageBitmap(null);
					Utils.displayListImage(info.picPath, viewHolder.dynamicImage,
							"normal");
				}
				String relationshipText = Constant.getRelationshipText(info.userType, info.userRelation);
				// type 1 is a praise, anything else is a comment
				if (info.type == 1) {
					viewHolder.praiseImage.setVisibility(View.VISIBLE);
					viewHolder.userName.setText(info.userName + relationshipText);
				} else {
					viewHolder.praiseImage.setVisibility(View.GONE);
					viewHolder.userName
							.setText(getString(R.string.dynamic_message_content,
									info.userName + relationshipText,
									info.content));
				}
				Utils.displayImage(info.userLogo, viewHolder.userPic,
						Utils.getDefaultUserPic(mUserType));
				viewHolder.time.setText(DateUtils.getBeforeTime(
						info.commentTime, getResources(), "yyyy年MM月dd日 HH:mm"));
			}
			return convertView;
		}

		/**
		 * Holds the six child views of one row so that getItemView looks each one up once per
		 * inflated row.
		 */
		class ViewHolder {
			ImageView userPic;
			TextView userName;
			TextView time;
			ImageView praiseImage;
			ImageView dynamicImage;
			TextView dynamicContent;
		}
	}

	// Builds fake message data for local testing
	private DataResult<List<DynamicMessage>> test() {
		DataResult<List<DynamicMessage>> result = new DataResult<List<DynamicMessage>>(Constant.CODE_SERVER_OK);
		List<DynamicMessage> data = new ArrayList<DynamicMessage>();
		for (int i = 0; i < pageCount; i++) {
			DynamicMessage info = new DynamicMessage();
			info.picPath = "";
			info.commentTime = System.currentTimeMillis();
			info.type = i % 2;
			if (i % 3 == 0) {
				info.content = "丰富和我IF奖款未付健康";
			} else {
				info.content = "丰富和我IF奖款未付健康阿胶为开发进口未付款我空间为开发seflfwfkwnwnl,wejwljl我可就来我家法律文件费了家里即可将无法看我v";
			}
			if(i % 2 == 0){
				info.picPath = "http://attach.bbs.miui.com/forum/201504/02/193440yyc6wi4c4kaoqbfk.jpg.thumb.jpg";
			}else{
				info.picPath = "";
			}
			info.userName = "李明";
			info.dynamicContent = "SD卡附件为罚款金额附近矿务局可谓将罚款为空";
			data.add(info);
		}
		pageCount--;
		result.mData = data;
		return result;
	}
}
