/*
 * Shows the session list and keeps it current through listeners set on SessionServiceFacade. It
 * loads once when the activity is created and logs in only when needed. A first load that fails
 * with code "101004" posts MESSAGE_LOGIN. The login then runs on a new thread, and a successful
 * login posts MESSAGE_LOAD to reload. All reloads and logins go back through mHandler, which drops
 * every message after onDestroy.
 */
package com.alibaba.wukong.demo.imkit.session.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.demo.imkit.base.Functional;
import com.alibaba.wukong.demo.imkit.base.ListAdapter;
import com.alibaba.wukong.demo.imkit.base.ListFragment;
import com.alibaba.wukong.demo.imkit.business.SessionServiceFacade;
import com.alibaba.wukong.demo.imkit.session.model.Session;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.IMManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.ImInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.ContactsActivity;
import com.zenbelor.guaiguai.utils.Des;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.List;

import javax.inject.Inject;

public class SessionFragmentBack extends com.alibaba.wukong.demo.imkit.base.ListFragment 
	implements View.OnClickListener{
    
    private TextView mListEmptyView;
    private SessionAdapter mSessionAdapter;

    /**
     * Filled by the inject adapter; onActivityCreated and loadData use it, so injection must come
     * before onActivityCreated.
     */
    @Inject SessionServiceFacade mService;
    
    @Override
    public int getLayoutResId() {
        return R.layout.session_list;
    }

    @Override
    public ListView findListView(View fragmentView) {
        return (ListView) fragmentView.findViewById(R.id.session_list);
    }

    @Override
    public ListAdapter buildAdapter(Activity activity) {
        // Kept in a field because loadData and every listener update the list through it.
        mSessionAdapter = new SessionAdapter(activity);
        return mSessionAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 加载会话列表
        if (savedInstanceState == null) {
            // The true flag marks the first load; only that load may trigger a login on failure.
            loadData(true);
            mService.onRemoved(onSessionRemoved)
            	.onUnreadCountChange(onUnreadChange)
            	.onContentChange(onContentChange)
            	.onCreated(onCreateSession)
            	.onTopChange(onTopChange);
        } else {
            loadData(true);
            mService.onRemoved(onSessionRemoved)
        	.onUnreadCountChange(onUnreadChange)
        	.onContentChange(onContentChange)
        	.onCreated(onCreateSession)
        	.onTopChange(onTopChange);
        }
    }
    
    @Override
    protected void onInitViews(View parent) {
    	mListEmptyView = (TextView) parent.findViewById(R.id.list_empty);
    	// With the empty view set, the list shows the loading or failure text from loadData
    	// whenever the adapter is empty.
    	this.mListView.setEmptyView(mListEmptyView);
        TitleInitialiser.initCommonTitle(getContext(), parent, R.string.message, 0, this);
        TitleInitialiser.setLeftImage(getContext(), parent, R.drawable.bg_contact_btn, this);
    }
    
    private Functional.Action<List<Session>> onCreateSession = new Functional.Action<List<Session>>() {
        @Override
        public void action(List<Session> sessions) {
            // Inserted at index 0 and then re-sorted, so the sort decides where the new sessions
            // end up.
            mSessionAdapter.addSession(0, sessions);
            mSessionAdapter.sort();
            mSessionAdapter.notifyDataSetChanged();
        }
    };
    
    private Functional.Action<String> onSessionRemoved = new Functional.Action<String>() {
        @Override
        public void action(String id) {
            mSessionAdapter.removeSession(id);
        }
    };
    
    private Functional.Action<List<Session>> onReceiveMessage = new Functional.Action<List<Session>>() {
        @Override
        public void action(List<Session> session) {
            
        }
    };
    
    private Functional.Action<List<Session>> onContentChange = new Functional.Action<List<Session>>() {
        @Override
        public void action(List<Session> sessions) {
        	mSessionAdapter.sort();
            mSessionAdapter.notifyDataSetChanged();
        }
    };
    
    private Functional.Action<List<Session>> onUnreadChange = new Functional.Action<List<Session>>() {
        @Override
        public void action(List<Session> sessions) {
        	mSessionAdapter.notifyDataSetChanged(sessions, "unread");
            
        }
    };
    
    //置顶变更
    private Functional.Action<List<Session>> onTopChange = new Functional.Action<List<Session>>() {
        @Override
        public void action(List<Session> sessions) {
            mSessionAdapter.sort();
            mSessionAdapter.notifyDataSetChanged();
        }
    };
    
    private boolean needToStop;
    private boolean hasLoadSuccess;
    private static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_LOGIN = 2;
    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment. The login thread posts here to reach that thread.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that comes after onDestroy finds the fragment detached from its activity.
			if(needToStop) return;
			switch(msg.what) {
			case MESSAGE_LOAD:
				// Reloads pass false, so if one fails again it posts no further login. A first
				// load therefore causes at most one login attempt.
				loadData(false);
				break;
			case MESSAGE_LOGIN:
				doLoginSync();
				break;
			}
		}
    };

    private void loadData(final boolean isFirst) {
    	mListEmptyView.setVisibility(View.VISIBLE);
    	mListEmptyView.setText(getString(R.string.load_data1));
        // Integer.MAX_VALUE as the count asks for all sessions. Success replaces the list and
        // hides the empty view; failure leaves the empty view showing the failure text.
        mService.listSessions(Integer.MAX_VALUE, new Callback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> sessions) {
                mSessionAdapter.setList(sessions);
                mListEmptyView.setVisibility(View.GONE);
                hasLoadSuccess = true;
            }

            @Override
            public void onException(String code, String message) {
            	mListEmptyView.setText(R.string.tips_load_fail2);
            	// Example: the first load fails with "101004", so MESSAGE_LOGIN is posted,
            	// doLoginSync runs doLogin on a thread, and a login success posts MESSAGE_LOAD. If
            	// that second load fails the same way, isFirst is false and the cycle stops.
            	if(isFirst && "101004".equals(code)) {//用户未登录
            		Utils.sendMessage(mHandler, MESSAGE_LOGIN, null);
            	}
            }

            @Override
            public void onProgress(List<Session> data, int progress) { }
        });
    }

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.common_title_left_view) {
			Bundle bundle = new Bundle();
			Utils.gotoActivity(getContext(), ContactsActivity.class, bundle, false);
		}
		else if(view.getId() == R.id.common_title_right_btn) {
			
		}
	}
	
	private void doLoginSync() {
		// A new thread keeps doLogin off the handler's thread.
		new Thread() {
			public void run() {
				doLogin();
			}
		}.start();
	}
	
	private void doLogin() {
		String token = AccountManager.getToken();
		DataResult<ImInfo> result = DataManager.getImInfo(token);
		// If the status is not Constant.CODE_SERVER_OK or the data is null, no login is tried and
		// no reload is posted, so the failure text stays.
		if(result != null && result.mStatus == Constant.CODE_SERVER_OK) {
			ImInfo info = result.mData;
			if(info != null) {
				// The decrypted signature overwrites the received one before the info goes to
				// login.
				info.signature = Des.decryptDES(info.signature);
				IMManager.getInstance().login(info, new IMManager.LoginCallback() {
					@Override
					public void onSuccess() {
						// Sent through mHandler, so the reload runs on the handler's thread and
						// only while needToStop is false.
						Utils.sendMessage(mHandler, MESSAGE_LOAD, null);
					}
					@Override
					public void onFail(String code, String message) {
						// A success reloads the list; of the failures only the code "100" does.
						if("100".equals(code)) {//已经登录成功了，重新加载会话
							Utils.sendMessage(mHandler, MESSAGE_LOAD, null);
						}
					} });
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, mHandler drops any login or load message that arrives later.
		needToStop = true;
		hasLoadSuccess = true;
	}
}
