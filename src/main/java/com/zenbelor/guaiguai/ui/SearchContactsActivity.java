/*
 * Filters a contact list passed in the intent by name as the user types, and shows the matches;
 * tapping a match opens a user info dialog. Each text change goes to Utils.sendMessageDelay with a
 * 300 ms delay for TextChangeHandler, which runs on the HandlerThread started in onCreate. That
 * handler scans mData there and posts the result list to mHandler, which hands it to the adapter
 * on the UI thread. mData is filled from the intent in initBundleData.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.model.Friend;
import com.zenbelor.guaiguai.ui.adapter.ContactsAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 从联系人列表中搜索
 *
 */

public class SearchContactsActivity extends BaseActivity {

    private ListView mListView;
    private ContactsAdapter mAdapter;
    private EditText mSearchEt;
    private List<Friend> mData = new ArrayList<>();
    /**
     * Started in onCreate before mTextChangeHandler is built, since getLooper gives a looper only
     * once the thread has started.
     */
    private HandlerThread mThread = new HandlerThread("textChange");
    private static final int MESSAGE_TEXT_CHANGE = 1;
    private static final int MESSAGE_SEARCH_FINISH = 2;
    private TextChangeHandler mTextChangeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_search_contacts);
        initView();
        mThread.start();
        mTextChangeHandler = new TextChangeHandler(mThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the background looper started in onCreate.
        mThread.quit();
    }

    @Override
    protected void initBundleData() {
        // A missing extra leaves mData empty, so every search shows nothing.
        ArrayList<Friend> data = (ArrayList<Friend>) getIntent().getSerializableExtra("friendList");
        if(data != null) {
            mData.addAll(data);
        }
    }

    private void test(){
        for(int i = 0; i < 20; i++){
            Friend info = new Friend();
            info.name = ("联系人" + i);
            mData.add(info);
        }
        for(int i = 0; i < 20; i++){
            Friend info = new Friend();
            info.name = ("friend" + i);
            mData.add(info);
        }
        for(int i = 0; i < 20; i++){
            Friend info = new Friend();
            info.name = ("abc" + i);
            mData.add(info);
        }
    }

    private void initView(){
        TitleInitialiser.initCommonTitle(mContext, R.string.search);
        mListView = (ListView) findViewById(R.id.search_contacts_listview);
        mAdapter = new ContactsAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mSearchEt = (EditText) findViewById(R.id.search_contacts_et);
        mSearchEt.addTextChangedListener(mTextWatcher);
        mListView.setOnItemClickListener(onItemClickListener);
    }


    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit schedules a filter of the full current text on the worker handler, 300 ms
            // later.
            Utils.sendMessageDelay(mTextChangeHandler, MESSAGE_TEXT_CHANGE, s.toString(), 300L);
        }
    };

    /**
     * Created on the UI thread, so results posted here from the worker reach the adapter on the UI
     * thread.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_SEARCH_FINISH:{
                    List<Friend> result = (List<Friend>) msg.obj;
                    mAdapter.setData(result);
                }
                break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Friend info = mAdapter.getByPosition(position);
            // Entries without a positive openId open no dialog.
            if(info != null && info.openId > 0) {
                showUserInfoDialog(info.userId);
            }
        }
    };

    /**
     * Runs on the worker thread. An empty query gives an empty result. Otherwise each contact
     * whose name contains the query is kept in list order; String.contains is case-sensitive, so
     * "abc" matches "abc3" but not "ABC3".
     */
    private void onTextChange(String content){
        if(mData != null){
            List<Friend> result = new ArrayList<>();
            if(!TextUtils.isEmpty(content)){
                for(Friend info : mData){
                    if(info.name.contains(content)){
                        result.add(info);
                    }
                }
            }
            Utils.sendMessage(mHandler, MESSAGE_SEARCH_FINISH, result);
        }
    }


    /**
     * Bound to the worker looper; each message carries the query text as a String.
     */
    class TextChangeHandler extends Handler{
        public TextChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            onTextChange(content);
        }
    }


    private void showUserInfoDialog(long userId){
        UserInfoDialog dialog = new UserInfoDialog(mContext);
        dialog.setInfo(userId);
        dialog.setParams(mContext);
        dialog.show();
    }
}
