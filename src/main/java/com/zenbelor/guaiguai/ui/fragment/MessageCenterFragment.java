/*
 * Message tab. It builds a title bar whose left contacts button opens ContactsActivity and whose
 * right action is batch send. getImParams fetches IM info with the user's token on a worker thread
 * and posts the result to mHandler. The handler passes the data to login only when the server
 * reports success.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.ImInfo;
import com.zenbelor.guaiguai.business.model.Session;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.ContactsActivity;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

public class MessageCenterFragment extends BaseFragment implements View.OnClickListener {
    private SessionAdapter mAdapter;
    private ListView mListView;

    /**
     * Only MESSAGE_LOAD_IM_INFO_FINISH has a case in the handler, so messages with the other two
     * codes are ignored.
     */
    private static final int MESSAGE_LOAD_IM_INFO_FINISH = 1;
    private static final int MESSAGE_LOGIN_FINISH = 2;
    private static final int MESSAGE_LOAD_SESSION_LIST_FINISH = 3;
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_IM_INFO_FINISH:
                    DataResult<ImInfo> result = (DataResult<ImInfo>) msg.obj;
                    // Any status other than CODE_SERVER_OK is dropped without telling the user.
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        login(result.mData);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_message_center, container, false);
        initView(root);
        loadData();
        return root;
    }

    private void loadData() {
    }

    private void initView(View root) {
        // This fragment listens to both title views, and onClick tells them apart by view id.
        TitleInitialiser.initCommonTitle(getContext(), root, R.string.message, R.string.batch_send, this);
        TitleInitialiser.setLeftImage(getContext(), root, R.drawable.bg_contact_btn, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_title_right_btn) {
        } else if (view.getId() == R.id.common_title_left_view) {
            // ContactsActivity is opened with an empty bundle, so it gets no extra arguments.
            Bundle bundle = new Bundle();
            Utils.gotoActivity(getContext(), ContactsActivity.class, bundle, false);
        }
    }

    public void getImParams() {
        // The token lookup and network call run off the main thread. The handler then delivers the
        // result on the looper of the thread that created the fragment.
        new Thread() {
            public void run() {
                String token = AccountManager.getToken();
                DataResult<ImInfo> result = DataManager.getImInfo(token);
                Utils.sendMessage(mHandler, MESSAGE_LOAD_IM_INFO_FINISH, result);
            }
        }.start();
    }

    private void loadSessionList() {
    }

    private void login(ImInfo info) {
    }

    class SessionAdapter extends AbstractBaseAdapter<Session> {
        public SessionAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }
}
