/*
 * Shows one IM conversation's messages in a list. The screen loads the newest page on creation,
 * loads older pages on pull-to-refresh and receives new messages live through a MessageService
 * listener. Query callbacks wrap their lists in a DataResult and post them to mHandler under code
 * 101 (the first page replaces the data) or 102 (an older page goes to addData with a true flag),
 * so the adapter is only changed in handleMessage. Messages with a non-empty "newName" extension
 * render as a name-change request with confirm and refuse buttons. A click calls the server on a
 * worker thread, and the handler then marks the matching message's "state" as "1". onDestroy
 * unregisters the listener and leaves the chat window.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.demo.imkit.business.ChatMessageFactory;
import com.alibaba.wukong.demo.imkit.business.SessionServiceFacade;
import com.alibaba.wukong.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.wukong.demo.imkit.chat.model.ChatMessage;
import com.alibaba.wukong.demo.util.DemoUtil;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.UserService;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Parent;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecretaryActivity extends BaseActivity {
	/**
	 * Handler codes for this screen; 101 and 102 are used directly for the two message-query
	 * results.
	 */
	private static final int MESSAGE_CONFIRM_FINISH = 1;
	private static final int MESSAGE_REFRESH_SESSION_UNREAD_COUNT = 2;
	private static final int MESSAGE_UPDATE = 3;
	private boolean mHasNoMoreData;
	private Parent mInfo;
	private SwipeRefreshLayout mRefreshView;
	private ListView mListView;
	private MessageAdapter mAdapter;
	private boolean mIsLoading;
	ChatMessageFactory mChatMessageFactory = new ChatMessageFactory();

	MessageService mMessageService = IMEngine.getIMService(MessageService.class);
	private Conversation mCurrentConversation;

	/**
	 * Page size for every listPreviousMessages request, both the first load and each refresh.
	 */
	private static int PAGE_NUM = 10;
	private String mTitle;
	private UserService mUserService;
	/**
	 * Kept so that onDestroy removes exactly the instance that registerMessageListener added.
	 */
	private MessageListener mMessageListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_secretary);

		// The conversation extra is required, because sync(), conversationId() and later onDestroy
		// dereference it unconditionally.
		mCurrentConversation = (Conversation) getIntent().getSerializableExtra("session_conversation");
		mCurrentConversation.sync();
		// Marks this conversation as the open chat window; onDestroy calls exitChatWindow with the
		// same id.
		ChatWindowManager.getInstance().setCurrentChatCid(mCurrentConversation.conversationId());
		// mInfo supplies the logoUrl that getView uses as the avatar for every row.
		mInfo = (Parent) getIntent().getSerializableExtra("info");
		mTitle = getIntent().getStringExtra("title");
		initView();
		
		if(mUserService == null){
			mUserService = IMEngine.getIMService(UserService.class);
		}
		
		registerMessageListener();
		loadData();
	}

	private void initView() {
		// A non-empty "title" extra becomes the middle title text; otherwise the default secretary
		// title string is used.
		if (!TextUtils.isEmpty(mTitle)) {
			TitleInitialiser.init(mContext);
			TitleInitialiser.setMiddleText(mContext, mTitle);
		} else {
			TitleInitialiser.initCommonTitle(mContext, R.string.little_secretary);
		}

		mListView = (ListView) findViewById(R.id.secretary_listview);
		mRefreshView = (SwipeRefreshLayout) findViewById(R.id.secretary_refresh_view);
		mAdapter = new MessageAdapter(mContext);
		mListView.setAdapter(mAdapter);

		// Pull-down runs mOnRefreshListener, which fetches the page before the first message
		// shown.
		mRefreshView.setOnRefreshListener(mOnRefreshListener);
		mRefreshView.setColorSchemeResources(R.color.common_orange);
	}

	private void loadData() {
		// A null cursor requests the most recent PAGE_NUM (10) messages; the result is applied
		// through handler code 101.
		mCurrentConversation.listPreviousMessages(null, PAGE_NUM, new com.alibaba.wukong.Callback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> data) {
				if (data != null && data.size() > 0) {

				}
				DataResult<ArrayList<Message>> dataResult = new DataResult<ArrayList<Message>>(Constant.CODE_SERVER_OK);
				// The cast relies on the SDK handing back an ArrayList or null.
				dataResult.mData = (ArrayList<Message>) data;
				Utils.sendMessage(mHandler, 101, dataResult);
			}

			@Override
			public void onException(String code, String reason) {
				// On failure only the progress dialog is dismissed, and the list stays as it was.
				DemoUtil.dismissProgressDialog();
			}

			@Override
			public void onProgress(List<Message> data, int progress) {
			}

		});
	}

	private void registerMessageListener() {
		// Assigning inside the call keeps the reference that onDestroy needs for removal.
		mMessageService.addMessageListener(mMessageListener = new MessageListener() {

			@Override
			public void onAdded(List<Message> messages, DataType msgDataType) {
				// onAdded can deliver messages for any conversation, so only those whose
				// conversationId equals this screen's are kept. For example, a batch of 3 with one
				// match adds 1 Message and scrolls to the new end.
				final List<ChatMessage> needAdd = new ArrayList<ChatMessage>();
				final List<ChatMessage> allAdd = mChatMessageFactory.createList(messages);
				final List<Message> allAdd_inner = new ArrayList<>();
				for (ChatMessage msg : allAdd) {
					if (msg.getConversationId().equals(mCurrentConversation.conversationId())) {
						needAdd.add(msg);
						allAdd_inner.add(msg.getMessage());
					}
				}

				// The unread count is reset on every delivery while the screen is open, even when
				// no message matched.
				mCurrentConversation.resetUnreadCount();

				if (needAdd.size() > 0) {
					mAdapter.addData(allAdd_inner);
					// getDataCount() is one past the last index, so the list jumps to its bottom
					// and shows the newest message.
					mListView.setSelection(mAdapter.getDataCount());
				}
			}

			@Override
			public void onChanged(List<Message> messages) {
			}

			@Override
			public void onRemoved(List<Message> messages) {
			}

		});
	}
	
	/**
	 * Keeps pull-to-refresh requests from overlapping; it is set in onRefresh and cleared in both
	 * the success and the exception callback of refreshData.
	 */
	private boolean isRefresh = false;
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        
        @Override
        public void onRefresh() {
        	if(!isRefresh){
        		isRefresh = true;
        		// The message at position 0 is the oldest one loaded, so it serves as the cursor
        		// for the previous page.
        		refreshData(mAdapter.getByPosition(0));
        	}
        }
        
    };
    
    private void refreshData(Message cursorMessage){
    	// Requests up to PAGE_NUM messages older than cursorMessage.
    	mCurrentConversation.listPreviousMessages(cursorMessage, PAGE_NUM, new com.alibaba.wukong.Callback<List<Message>>(){

			@Override
			public void onException(String code, String reason) {
				isRefresh = false;
				mRefreshView.setRefreshing(false);
			}

			@Override
			public void onProgress(List<Message> data, int progress) {
				
			}

			@Override
			public void onSuccess(List<Message> data) {
				DataResult<ArrayList<Message>> dataResult = new DataResult<ArrayList<Message>>(Constant.CODE_SERVER_OK);
				dataResult.mData = (ArrayList<Message>) data;
				// The merge happens later in the handler under code 102, while the flag and
				// spinner below are reset right away.
				Utils.sendMessage(mHandler, 102, dataResult);
				isRefresh = false;
				mRefreshView.setRefreshing(false);
			}
    	});
    }

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Codes 1–3 come from this class's own posts; 101 and 102 come from the two query
			// callbacks.
			switch (msg.what) {
			case MESSAGE_CONFIRM_FINISH:
				DataResult result = (DataResult) msg.obj;
				// Only a server-OK result updates the row; otherwise the buttons stay visible.
				if (result.mStatus == Constant.CODE_SERVER_OK) {
					Bundle bundle = (Bundle) result.mData;
					String id = bundle.getString("messageId");
					// updateMessage writes state "1" whether the user confirmed or refused, so
					// either outcome replaces the buttons with the result text.
					int type = 0;
					mAdapter.updateMessage(id, type);
				}
				break;
			case MESSAGE_REFRESH_SESSION_UNREAD_COUNT:
				mCurrentConversation.resetUnreadCount();
				break;
			case MESSAGE_UPDATE:
				mAdapter.notifyDataSetChanged();
				break;
			case 101:
				DataResult<List<Message>> dataResult = (DataResult<List<Message>>) msg.obj;
				if (dataResult != null) {
					if (dataResult.mStatus == Constant.CODE_SERVER_OK) {
						ArrayList<Message> list = (ArrayList<Message>) dataResult.mData;
						if (list != null && list.size() > 0) {
							mAdapter.setData(list);
							// Selects the last index, e.g. 9 for a first page of 10 messages.
							mListView.setSelection(mAdapter.getDataCount()-1);
						}
					}
				}
				break;
			case 102:
				DataResult<List<Message>> previousResult = (DataResult<List<Message>>) msg.obj;
				if (previousResult != null) {
					if (previousResult.mStatus == Constant.CODE_SERVER_OK) {
						ArrayList<Message> list = (ArrayList<Message>) previousResult.mData;
						if (list != null && list.size() > 0) {
							// An older page is handed to the adapter with the true flag, and the
							// scroll position is not changed here.
							mAdapter.addData(list, true);
						}
					}
				}
				break;
			}
		}
	};

	View.OnClickListener mOnClickConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the row's Message, set in getView on each bind; an untagged view is
			// ignored.
			final Message info = (Message) view.getTag();
			if (info == null) {
				return;
			}

			if (view.getId() == R.id.chatting_confirm_btn) {
				// 1 means confirm and 2 means refuse, and it is sent to the server as the type
				// argument.
				doChangeNameConfirm(info, 1);
			} else if (view.getId() == R.id.chatting_refuse_btn) {
				doChangeNameConfirm(info, 2);
			}
		}
	};

	/**
	 * Caches the row's child views and is stored as the convertView tag, so findViewById runs once
	 * per inflated row.
	 */
	class ViewHolder {
		TextView content;
		ImageView userpic;
		View confirmBtnView;
		TextView confirmBtn;
		TextView refuseBtn;
		View changeNameView;
		TextView changeNameTitle;
		TextView changeNameContent;
		TextView resultTv;
	}

	class MessageAdapter extends AbstractBaseAdapter<Message> {

		public MessageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view without a holder tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.secretary_message_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.content = (TextView) convertView.findViewById(R.id.chatting_content_tv);
				viewHolder.userpic = (ImageView) convertView.findViewById(R.id.chatting_avatar);
				viewHolder.confirmBtn = (TextView) convertView.findViewById(R.id.chatting_confirm_btn);
				viewHolder.refuseBtn = (TextView) convertView.findViewById(R.id.chatting_refuse_btn);
				viewHolder.changeNameView = convertView.findViewById(R.id.chatting_change_name_view);
				viewHolder.changeNameContent = (TextView) convertView.findViewById(R.id.chatting_change_name_content);
				viewHolder.changeNameTitle = (TextView) convertView.findViewById(R.id.chatting_change_name_title);
				// Listeners are attached once per inflated row; which message they act on comes
				// from the tag updated on every bind.
				viewHolder.confirmBtn.setOnClickListener(mOnClickConfirmListener);
				viewHolder.refuseBtn.setOnClickListener(mOnClickConfirmListener);
				viewHolder.confirmBtnView = convertView.findViewById(R.id.chatting_change_name_confirm_view);
				viewHolder.resultTv = (TextView) convertView.findViewById(R.id.chatting_change_name_result_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Message info = getByPosition(position);
			if (info != null) {
				boolean isChangeNameType = false;

				Utils.displayImage(mInfo.logoUrl, viewHolder.userpic);
				// A non-empty "newName" extension selects the name-change layout; every other
				// message is cast to TextContent.
				String newName = info.extension("newName");
				if (!TextUtils.isEmpty(newName)) {
					isChangeNameType = true;
				}

				if (!isChangeNameType) {
					// 文本消息
					MessageContent.TextContent textContent = (MessageContent.TextContent) info.messageContent();
					viewHolder.content.setText(textContent.text());
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.changeNameView.setVisibility(View.GONE);
				} else {
					final String userName = info.extension("userName");
					// "type" must parse as an int, while a missing or malformed "state" falls back
					// to 0 (pending).
					int type = Integer.parseInt(info.extension("type"));
					int state = 0;
					try {
						state = Integer.parseInt(info.extension("state"));
					} catch (Exception e) {
					}

					String className = info.extension("className");
					// Teacher requests use the teacher title string, and all other user types use
					// the parent string.
					if (type == Constant.USERTYPE_TEACHER) {
						viewHolder.changeNameTitle.setText(getString(R.string.teacher_change_name, className));
					} else {
						viewHolder.changeNameTitle.setText(getString(R.string.parent_change_name, className));
					}

					viewHolder.changeNameContent.setText(getString(R.string.change_name_content, userName, newName));
					viewHolder.content.setVisibility(View.GONE);
					viewHolder.changeNameView.setVisibility(View.VISIBLE);
					viewHolder.confirmBtn.setTag(info);
					viewHolder.refuseBtn.setTag(info);

					// State 0 shows the confirm and refuse buttons; any other value shows the
					// result text instead.
					if (state != 0) {
						viewHolder.confirmBtnView.setVisibility(View.GONE);
						viewHolder.resultTv.setVisibility(View.VISIBLE);
					} else {
						viewHolder.confirmBtnView.setVisibility(View.VISIBLE);
						viewHolder.resultTv.setVisibility(View.GONE);
					}
				}

			}
			return convertView;
		}

		/**
		 * Scans the loaded messages for the first one whose "id" extension equals messageId. It
		 * rebuilds the extension map with "state" set to "1" and stores it as both extension and
		 * local extras. It then refreshes at once and again 500 ms later through MESSAGE_UPDATE;
		 * the type parameter is not read.
		 */
		public void updateMessage(String messageId, int type) {
			for (Message message : list) {
				String id = message.extension("id");
				if (messageId.equals(id)) {
					HashMap<String, String> stateMap = new HashMap<String, String>();
					
					String userName = message.extension("userName");
					String newName = message.extension("newName");
					
					stateMap.put("id", messageId);
					stateMap.put("type", message.extension("type"));
					stateMap.put("state", "1");
					stateMap.put("className", message.extension("className"));
					stateMap.put("userName", userName);
					stateMap.put("newName", newName);
					
					message.updateExtension(stateMap);
					message.updateLocalExtras(stateMap);
					Utils.sendMessageDelay(mHandler, MESSAGE_UPDATE, null, 500L);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Runs the network call on a new thread and posts the result to the handler. The result's
	 * mData is replaced by a Bundle carrying messageId and type, which case MESSAGE_CONFIRM_FINISH
	 * reads back.
	 */
	private void doChangeNameConfirm(final Message info, final int type) {
		new Thread() {
			@Override
			public void run() {
				final String sid = AccountManager.getToken();
				final String messageId = info.extension("id");
				DataResult result = DataManager.changeNameConfirm(sid, messageId, type);
				Bundle bundle = new Bundle();
				bundle.putString("messageId", messageId);
				bundle.putInt("type", type);
				result.mData = bundle;
				Utils.sendMessage(mHandler, MESSAGE_CONFIRM_FINISH, result);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the facade's current conversation id along with leaving the chat window.
		SessionServiceFacade.mCurrentConversationId = null;
		ChatWindowManager.getInstance().exitChatWindow(mCurrentConversation.conversationId());
		mMessageService.removeMessageListener(mMessageListener);
	}
}
