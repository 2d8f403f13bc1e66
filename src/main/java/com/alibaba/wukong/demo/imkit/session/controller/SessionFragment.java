/*
 * Shows the session list, keeps it current through listeners set on SessionServiceFacade, and
 * loads it with retries on a worker thread. tryToLoad starts that thread, which makes up to ten
 * attempts. Each attempt either posts a load to mHandler or runs doLogin, then waits on mLock
 * until a load or login callback calls notify. The flags isTrying, needToStop and hasLoadSuccess
 * are shared by the worker and the threads that run the callbacks and lifecycle methods. Loading
 * starts from onActivityCreated, from onResume and from the tab-change broadcast.
 */
package com.alibaba.wukong.demo.imkit.session.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenbelor.guaiguai.utils.UmengStatisticUtils;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.List;

import javax.inject.Inject;

public class SessionFragment extends com.alibaba.wukong.demo.imkit.base.ListFragment 
	implements View.OnClickListener{
    
    private TextView mListEmptyView;
    private SessionAdapter mSessionAdapter;

    /**
     * Set by the inject adapter; onActivityCreated and loadData dereference it, so injection has
     * to happen before onActivityCreated.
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
        // The adapter is kept in a field because the listeners, loadData and tryToLoad all read
        // it; they need buildAdapter to have run first.
        mSessionAdapter = new SessionAdapter(activity);
        return mSessionAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 监听首页标签切换，切到本页时重新尝试加载
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_HOME_TAB_CHANGE);
        // Unregistered in onDestroy; the register and unregister calls must stay paired on the
        // same context.
        getContext().registerReceiver(mOnReceiver, filter);
        
        // Each registration call returns the facade, which allows the chain. Removals go by
        // session id. Unread changes refresh only the sessions passed in, under the tag "unread".
        // Content and top changes re-sort the whole list.
        mService.onRemoved(onSessionRemoved)
        	.onUnreadCountChange(onUnreadChange)
        	.onContentChange(onContentChange)
        	.onCreated(onCreateSession)
        	.onTopChange(onTopChange);
        
        // 加载会话列表
        tryToLoad();
    }
    
    @Override
    protected void onInitViews(View parent) {
    	mListEmptyView = (TextView) parent.findViewById(R.id.list_empty);
    	this.mListView.setEmptyView(mListEmptyView);
    	mListEmptyView.setVisibility(View.VISIBLE);
    	// The empty view shows the loading text until a successful load hides it in loadData.
    	mListEmptyView.setText(getString(R.string.load_data1));
        TitleInitialiser.initCommonTitle(getContext(), parent, R.string.message, 0, this);
        TitleInitialiser.setLeftImage(getContext(), parent, R.drawable.bg_contact_btn, this);
    }
    
    private Functional.Action<List<Session>> onCreateSession = new Functional.Action<List<Session>>() {
        @Override
        public void action(List<Session> sessions) {
            // New sessions are inserted at index 0, but their final order comes from the sort that
            // follows.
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

    /**
     * isTrying keeps a second worker from starting while one is running; needToStop and
     * hasLoadSuccess end the worker's loop at its next check.
     */
    private boolean isTrying;
    private boolean needToStop;
    /**
     * Monitor for the worker handshake: the worker waits on it, and the load callbacks, the login
     * callbacks and doLogin's helper thread notify it.
     */
    private Object mLock = new Object();
    private boolean hasLoadSuccess;
    private static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_LOGIN = 2;
    private static final int MESSAGE_ON_TAB_CHANGE = 3;
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * loadData and tryToLoad run there even when the worker posts the message.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that comes after onDestroy finds the fragment detached from its activity.
			if(needToStop) return;
			switch(msg.what) {
			case MESSAGE_LOAD:
				loadData(false);
				break;
			case MESSAGE_LOGIN:
				doLoginSync();
				break;
			case MESSAGE_ON_TAB_CHANGE:
				tryToLoad();
				break;
			}
		}
    };

    private void loadData(final boolean isFirst) {
    	mListEmptyView.setVisibility(View.VISIBLE);
    	mListEmptyView.setText(getString(R.string.load_data1));
        // Integer.MAX_VALUE as the count asks for every session. Both outcomes notify mLock so the
        // waiting worker resumes; only success sets hasLoadSuccess, which ends the loop.
        mService.listSessions(Integer.MAX_VALUE, new Callback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> sessions) {
                mSessionAdapter.setList(sessions);
                mListEmptyView.setVisibility(View.GONE);
                hasLoadSuccess = true;
                synchronized (mLock) {
					mLock.notify();
				}
            }

            @Override
            public void onException(String code, String message) {
            	mListEmptyView.setText(R.string.tips_load_fail2);
            	synchronized (mLock) {
					mLock.notify();
				}
            }

            @Override
            public void onProgress(List<Session> data, int progress) { }
        });
    }

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.common_title_left_view) {
			UmengStatisticUtils.recordClickContactsBtn();
			Bundle bundle = new Bundle();
			Utils.gotoActivity(getContext(), ContactsActivity.class, bundle, false);
		}
		else if(view.getId() == R.id.common_title_right_btn) {
			
		}
	}
	
	/**
	 * Runs doLogin on a new thread, so the calls inside it never run on the handler's thread.
	 */
	private void doLoginSync() {
		new Thread() {
			public void run() {
				doLogin();
			}
		}.start();
	}
	
	/**
	 * Every path here has to end in a notify on mLock. When called from tryToLoad, that thread
	 * holds mLock through this call and then waits on it, so no notify comes before the wait.
	 */
	private void doLogin() {
		String token = AccountManager.getToken();
		DataResult<ImInfo> result = DataManager.getImInfo(token);
		boolean isGetDataFail = true;
		// Login is tried only when the status equals Constant.CODE_SERVER_OK and the data is
		// non-null; any other result takes the notify path below.
		if(result != null && result.mStatus == Constant.CODE_SERVER_OK) {
			ImInfo info = result.mData;
			if(info != null) {
				isGetDataFail = false;
				// The signature is replaced in place with its Des.decryptDES result before the
				// info goes to login.
				info.signature = Des.decryptDES(info.signature);
				IMManager.getInstance().login(info, new IMManager.LoginCallback() {
					@Override
					public void onSuccess() {
						synchronized (mLock) {
							mLock.notify();
						}
					}
					@Override
					public void onFail(String code, String message) {
						synchronized (mLock) {
							mLock.notify();
						}
					} });
			}
		}
		
		// 没有拿到登录信息时，从另一线程唤醒等待中的加载线程
		if(isGetDataFail) {
			// The notify runs on a new thread because the caller in tryToLoad still holds mLock.
			// This thread blocks at synchronized until the caller enters wait and releases the
			// monitor, so the notify cannot come before the wait.
			new Thread() {
				public void run() {
					synchronized (mLock) {
						mLock.notify();
					} 
				}
			}.start();
		}
	}
	
	private void tryToLoad() {
		// A worker starts only when none is running and the adapter is empty; a list that already
		// has items needs no load.
		if(!isTrying && mSessionAdapter.getCount() <= 0) {
			isTrying = true;
			new Thread() {
				public void run() {
					long lastTime = 0;
					// The loop makes at most ten attempts. lastTime is the start of the previous
					// attempt. If that attempt started 500 ms ago (under 3000), the worker sleeps
					// 2000 ms before the next one. If it started 4000 ms ago, the next attempt
					// begins at once. When i is 0 there is never a sleep.
					for(int i=0; i<10; i++) {
						if(needToStop) break;
						if(hasLoadSuccess) break;
						long currentTime = System.currentTimeMillis();
						if(i>0 && (currentTime - lastTime) < 3000) {
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						boolean isLogin = IMManager.getInstance().isLogin();
						if(isLogin) {
							try {
								synchronized (mLock) {
									// The message is sent while mLock is held. loadData's notify
									// cannot take the monitor until wait releases it, so the
									// wakeup is not lost.
									Utils.sendMessage(mHandler, MESSAGE_LOAD, null);
									mLock.wait();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else {
							try {
								synchronized (mLock) {
									// doLogin runs inside the monitor. Its login callbacks or its
									// helper thread notify only after this wait has released the
									// lock.
									doLogin();
									mLock.wait();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} 
						lastTime = currentTime;
					}
					// Cleared after the loop ends, so a later tryToLoad can start a new worker.
					isTrying = false;
				}
			}.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// needToStop makes mHandler drop later messages and stops the worker. hasLoadSuccess is
		// also set, so the worker stops at either check.
		needToStop = true;
		hasLoadSuccess = true;
		getContext().unregisterReceiver(mOnReceiver);
	}

	BroadcastReceiver mOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "tabIndex" extra equal to 1 starts a load; a missing extra reads as 0 and is
			// ignored. The load goes through mHandler, so tryToLoad runs after the needToStop
			// check.
			if(intent.getIntExtra("tabIndex", 0) == 1) {
				Utils.sendMessage(mHandler, MESSAGE_ON_TAB_CHANGE, null);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume tries again; tryToLoad returns at once if a worker is running or the list
		// already has items.
		tryToLoad();
	}
}
