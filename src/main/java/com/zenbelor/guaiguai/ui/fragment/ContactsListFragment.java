/*
 * Shows one class's contacts from the "classId" and "friendList" arguments. Tapping a row opens a
 * user info dialog. The adapter's invite button starts a worker thread that sends the invite with
 * the saved class id. The result, with the tapped Friend attached, goes back through mHandler. On
 * success the handler sets that friend's type to 2 and redraws the list; on failure it shows a
 * toast.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Friend;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.adapter.ContactsAdapter;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.ArrayList;

/**
 * 显示某一个班级的联系人列表
 *
 */
public class ContactsListFragment extends BaseFragment  {
    private ListView mListView;

    private ContactsAdapter mAdapter;
    private long mClassId;

    /**
     * A row whose Friend is null, or whose openId is zero or negative, ignores the tap.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Friend info = mAdapter.getByPosition(position);
            if (info != null && info.openId > 0) {
                showUserInfoDialog(info.userId);
            }
        }
    };
    View.OnClickListener mOnClickInviteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!Utils.haveInternet()) {
                ToastUtil.show(R.string.network_not_connect);
            } else {
                // The adapter puts the row's Friend in the button's tag. It is held in a final
                // local so the worker thread can attach it to the result.
                final Friend friend = (Friend) view.getTag();
                new Thread() {
                    @Override
                    public void run() {
                        long classId = mClassId;
                        String token = AccountManager.getToken();
                        DataResult dr = DataManager.inviteParent(token, classId);
                        // Attaching the friend tells the handler which row to mark, since the
                        // server reply alone does not say.
                        dr.mData = friend;
                        Utils.sendMessage(mHandler, MESSAGE_INVITE_FINISH, dr);
                    }
                }.start();
            }
        }
    };
    private static final int MESSAGE_INVITE_FINISH = 1;
    /**
     * Built without an explicit Looper, so messages run on the thread that created the fragment,
     * not on the invite thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_INVITE_FINISH:
                    DataResult dr = (DataResult) msg.obj;
                    // A null result is dropped without any message to the user.
                    if (dr != null) {
                        if (dr.mStatus == Constant.CODE_SERVER_OK) {
                            Friend info = (Friend) dr.mData;
                            if (info != null) {
                                // mark the invitation as sent
                                info.type = 2;
                            }
                            // The redraw shows the changed type, because the adapter reads the
                            // same Friend object that was modified.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(R.string.tips_invite_classmate_fail);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_contacts_list, container, false);
        initView(root);
        Bundle bundle = getArguments();
        // A missing classId becomes 0, and that value is what invites will send.
        mClassId = bundle.getLong("classId", 0);
        ArrayList<Friend> list = (ArrayList<Friend>) bundle.getSerializable("friendList");
        // initView must run before this line, because it is what creates mAdapter.
        mAdapter.setData(list);
        mAdapter.setOnClickListener(mOnClickInviteListener);
        return root;
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.contacts_list_listview);
        mAdapter = new ContactsAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private void showUserInfoDialog(long userId) {
        UserInfoDialog dialog = new UserInfoDialog(getContext());
        dialog.setInfo(userId);
        dialog.setNeedToFinish(true);
        dialog.setParams(getContext());
        dialog.show();
    }

}
