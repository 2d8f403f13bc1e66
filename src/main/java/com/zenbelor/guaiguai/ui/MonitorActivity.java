/*
 * Shows the sensitive words a user monitors as tags in a list header, above a paged list of
 * dynamics that the server returns as containing those words. Every server call runs on a new
 * worker thread that reads the account token, calls DataManager and posts the DataResult to
 * mHandler under a message code. The handler then updates the adapter, tags and dialogs on the UI
 * thread. Paging is guarded by the shared flags mIsLoading and mHasNoMoreData, which the scroll
 * listener reads and the handler resets. Praise and comment deletion change the list before the
 * server answers, while comments, word additions and dynamic deletions wait for a successful
 * reply.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.adapter.DynamicAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommentDialog;
import com.zenbelor.guaiguai.view.CommonDialog;
import com.zenbelor.guaiguai.view.CommonListDialog;
import com.zenbelor.guaiguai.view.TagsViewGroup;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容监控页面，显示监控敏感词以及相关的动态
 */
public class MonitorActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private TextView mAddWordBtn;
    /**
     * Header container for the tag group; updateTagView hides it while no tag exists, and a
     * successful add shows it again.
     */
    private View mWordView;
    private TagsViewGroup mTagView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Holds the dynamics shown below the header; worker threads read its first or last item to
     * pick the paging anchor id, so it must exist before any loader thread starts.
     */
    private DynamicAdapter mAdapter;

    /**
     * Codes that worker threads attach to messages for mHandler; the handler's switch also lists
     * the refresh and load-more codes, and Java requires every case value to differ, so a new code
     * must avoid all of them.
     */
    private static final int MESSAGE_LOAD_WORD_FINISH =1;
    private static final int MESSAGE_ADD_WORD_FINISH =2;
    private static final int MESSAGE_PRAISE_FINISH = 5;
    private static final int MESSAGE_COMMENT_FINISH = 8;
    private static final int MESSAGE_GET_DYNAMIC_DETAIL_FINISH = 9;
    private static final int MESSAGE_DELETE_DYNAMIC_FINISH = 11;

    /**
     * At most one comment dialog is tracked; each comment or reply click dismisses a showing one
     * before replacing it.
     */
    private CommentDialog mCommentDialog;
    /**
     * True from the moment loadMoreData starts until the handler processes a refresh or load-more
     * result; while set, the scroll listener starts no further page request.
     */
    private boolean mIsLoading;
    /**
     * Set once a page comes back shorter than PAGE_SIZE, which stops the scroll listener from
     * asking for more; only a successful refresh clears it.
     */
    private boolean mHasNoMoreData;

    /**
     * initView runs before loadData because the loader thread reads mAdapter at once, and the
     * adapter is created in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_monitor);

        initView();
        loadData();
    }

    /**
     * Runs the same two requests as loadData: the word list first, then the dynamics newer than
     * the first item shown, with two separate messages posted so tags and list update
     * independently.
     */
    @Override
    public void refreshData() {
        new Thread(){
            @Override
            public void run() {
                String token = AccountManager.getToken();
                DataResult<List<String>> dataResult = DataManager.getWordList(token);
                Utils.sendMessage(mHandler, MESSAGE_LOAD_WORD_FINISH, dataResult);


                // The anchor is the id of the top item; with an empty list getByPosition yields
                // null and the anchor stays an empty string.
                Dynamic d=mAdapter.getByPosition(0);
                String lastDynamicId="";
                if(d!=null){
                    lastDynamicId=d.id;
                }
                long classId = 0;
                long userId = 0;
                int pageSize=Constant.PAGE_SIZE;

                DataResult<List<Dynamic>> dynamicResult = DataManager.getDynamicListContainWords(token, classId, lastDynamicId, pageSize, Constant.SERVER_OP_REFRESH, userId);
                // The refresh result replaces the adapter data in the handler rather than being
                // added to it.
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH_DATA, dynamicResult));
            }
        }.start();
    }

    /**
     * Setting mIsLoading on the calling thread, before the worker starts, makes the onScroll calls
     * that follow at once see the flag and skip a second request.
     */
    @Override
    public void loadMoreData() {
        mIsLoading=true;
        new Thread(){
            @Override
            public void run() {
                String token = AccountManager.getToken();
                // The anchor is the last item's id: with three items position 2 is used, and with
                // none the position is -1, d is null and the id stays empty.
                Dynamic d=mAdapter.getByPosition(mAdapter.getDataCount()-1);
                String lastSchoolMsgId="";
                if(d!=null){
                    lastSchoolMsgId=d.id;
                }
                long classId = 0;
                long userId = 0;
                int pageSize=Constant.PAGE_SIZE;

                DataResult<List<Dynamic>> dataResult = DataManager.getDynamicListContainWords(token, classId, lastSchoolMsgId, pageSize, Constant.SERVER_OP_LOAD_MORE, userId);
                // The handler appends this page only if mIsLoading is still set; a refresh
                // arriving first clears the flag and this result is dropped.
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LOAD_MORE_DATA, dataResult));
            }
        }.start();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Called once from onCreate; it fetches the word tags and the first page of dynamics the
        // same way refreshData does.
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                DataResult<List<String>> dataResult = DataManager.getWordList(token);
                Utils.sendMessage(mHandler, MESSAGE_LOAD_WORD_FINISH, dataResult);

                Dynamic d=mAdapter.getByPosition(0);
                String lastDynamicId="";
                if(d!=null){
                    lastDynamicId=d.id;
                }
                long classId = 0;
                long userId = 0;
                int pageSize=Constant.PAGE_SIZE;

                DataResult<List<Dynamic>> dynamicResult = DataManager.getDynamicListContainWords(token, classId, lastDynamicId, pageSize, Constant.SERVER_OP_REFRESH, userId);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH_DATA, dynamicResult));
            }
        }.start();
    }

    /**
     * Created while the activity is built on the main thread, so this no-argument Handler binds to
     * the main looper and every case below runs on the UI thread, where the adapter and views may
     * be changed.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clearing mIsLoading here also makes any load-more result still in flight be
                // ignored when it arrives.
                case MESSAGE_REFRESH_DATA:
                    mIsLoading=false;
                    DataResult<List<Dynamic>> dynamicResult = (DataResult<List<Dynamic>>) msg.obj;
                    if(dynamicResult.mStatus==Constant.CODE_SERVER_OK){
                        mHasNoMoreData=false;
                        // A successful refresh replaces the whole list and resets the end marker;
                        // if fewer than PAGE_SIZE items are then held, for example 12 with a page
                        // size of 20, the footer shows nothing and paging stops.
                        mAdapter.setData(dynamicResult.mData);
                        Utils.sendBroadCast(mContext, Constant.BROADCAST_REFRESH_CLASS_DYNAMIC_LIST_FINISH);
                        if (mAdapter.getDataCount() < Constant.PAGE_SIZE) {
                            mAdapter.setState(DynamicAdapter.STATE_NONE);
                            mHasNoMoreData = true;
                        } else {
                            mAdapter.setState(DynamicAdapter.STATE_LOADING);
                        }
                    }else{
                        ToastUtil.show(R.string.tips_load_fail);
                    }
                    // The pull-to-refresh spinner is stopped whether the load succeeded or failed.
                    mRefreshLayout.setRefreshing(false);

                    break;
                case MESSAGE_LOAD_MORE_DATA:
                    // A result counts only while mIsLoading is set; otherwise it is discarded, and
                    // the flag is cleared afterwards in every case.
                    if(mIsLoading) {
                        DataResult<List<Dynamic>> moreResult = (DataResult<List<Dynamic>>) msg.obj;
                        if (moreResult.mStatus == Constant.CODE_SERVER_OK) {
                            List<Dynamic> dynamicList = moreResult.mData;
                            mAdapter.addData(moreResult.mData);

                            // A null or short page means the server has no more: with a page size
                            // of 20, a page of 20 keeps the loading footer, while 19 switches to
                            // STATE_NO_MORE.
                            if (dynamicList == null || dynamicList.size() < Constant.PAGE_SIZE) {
                                mHasNoMoreData = true;
                                mAdapter.setState(DynamicAdapter.STATE_NO_MORE);
                            } else {
                                mAdapter.setState(DynamicAdapter.STATE_LOADING);
                            }
                        } else {
                            ToastUtil.show(R.string.tips_load_fail);
                        }
                    }
                    mIsLoading=false;
                    break;
                case MESSAGE_LOAD_WORD_FINISH:
                    DataResult<List<String>> dataResult = (DataResult<List<String>>) msg.obj;
                    // On failure the existing tags are kept as they are.
                    if (dataResult.mStatus == Constant.CODE_SERVER_OK) {
                        List<String> wordList = dataResult.mData;
                        updateTagView(wordList);
                    }
                    break;
                case MESSAGE_ADD_WORD_FINISH:
                    DataResult<String> addResult = (DataResult<String>) msg.obj;
                    if (addResult.mStatus == Constant.CODE_SERVER_OK) {
                        // mData here is the word as typed, put into the result by doAddWord, not a
                        // value taken from the server.
                        String word = addResult.mData;
                        addToWordList(word);
                        mWordView.setVisibility(View.VISIBLE);
                    }else{
                        ToastUtil.show(R.string.tips_add_word_fail);
                    }
                    break;
                case MESSAGE_PRAISE_FINISH:
                    DataResult<Integer> praiseResult = (DataResult<Integer>)msg.obj;
                    if(praiseResult.mStatus==Constant.CODE_SERVER_OK){
                    }
                    break;

                case MESSAGE_DELETE_DYNAMIC_FINISH:
                    DataResult<Dynamic> deleteResult = (DataResult<Dynamic>)msg.obj;
                    if(deleteResult.mStatus==Constant.CODE_SERVER_OK){
                        // mData is the Dynamic object that deleteDynamic put into the result, so
                        // the adapter removes that exact entry only after the server confirms.
                        Dynamic deleteDynamic=deleteResult.mData;
                        mAdapter.delete(deleteDynamic);
                    }
                    break;
                case MESSAGE_GET_DYNAMIC_DETAIL_FINISH:
                    DataResult<Dynamic> detailResult=(DataResult<Dynamic>)msg.obj;
                    if(detailResult.mStatus==Constant.CODE_SERVER_OK){
                        // The fresh copy from the server replaces the matching entry, which is how
                        // new comments and restored comments appear.
                        Dynamic dst=detailResult.mData;
                        mAdapter.updateDynamic(dst);
                    }
                    break;
                case MESSAGE_COMMENT_FINISH:
                    DataResult<String> commentResult = (DataResult<String>)msg.obj;
                    // mData is the id of the commented dynamic, set by the worker; its detail is
                    // fetched again and arrives as MESSAGE_GET_DYNAMIC_DETAIL_FINISH.
                    if(commentResult.mStatus== Constant.CODE_SERVER_OK){
                        updateDynamicDetail(commentResult.mData);
                    }
                    break;
            }
        }
    };

    private void initView() {
        TitleInitialiser.initCommonTitle(mContext, R.string.monitor_info);
        mListView = (ListView) findViewById(R.id.monitor_listview);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // Inflating against mListView with attachToRoot false gives the header proper list layout
        // params without attaching it yet.
        View headview = LayoutInflater.from(mContext).inflate(R.layout.monitor_header_view, mListView, false);
        mAddWordBtn = (TextView) headview.findViewById(R.id.monitor_add_btn);
        mTagView = (TagsViewGroup) headview.findViewById(R.id.monitor_tags);
        mWordView = headview.findViewById(R.id.monitor_word_view);
        mAddWordBtn.setOnClickListener(this);

        // The header is added before setAdapter, which older ListView versions require; it also
        // occupies position 0, so the click listener shifts item positions by one.
        mListView.addHeaderView(headview);
        mAdapter=new DynamicAdapter(mContext);
        mAdapter.setOnCommentBtnClickListener(mOnCommentBtnClickListener);
        mAdapter.setOnCommentItemClickListener(mOnClickCommentItemListener);
        mAdapter.setOnHeadPicClickListener(mOnHeadPicClickListener);
        mAdapter.setOnPraiseClickListener(mOnPraiseClickListener);
        mAdapter.setOnMoreMenuClickListener(mOnMoreMenuClickListener);
        mListView.setAdapter(mAdapter);
        mRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.monitor_refresh_layout);
        mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mRefreshLayout.setColorSchemeResources(R.color.common_orange);
        mListView.setOnScrollListener(mOnScrollListener);
    }

    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getData(Constant.DATA_OP_REFRESH);
        }
    };

    AbsListView.OnScrollListener mOnScrollListener=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstItem, int visibleItem, int totalItem) {
            // The bottom is reached when the first visible index plus the visible count equals the
            // total, e.g. 5 + 6 = 11; the total counts the header, so more than 1 means at least
            // one more row exists.
            if (firstItem + visibleItem == totalItem && totalItem > 1 && !mIsLoading && !mHasNoMoreData) {
                loadMoreData();
            }
        }
    };

    /**
     * The clicked button carries its Dynamic as the view tag; the comment goes to that dynamic
     * with an empty comment id and is addressed to the dynamic's author.
     */
    View.OnClickListener mOnCommentBtnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if(mCommentDialog!=null&&mCommentDialog.isShowing()){
                mCommentDialog.dismiss();
            }
            mCommentDialog=new CommentDialog(mContext);
            mCommentDialog.setParams(mContext);

            final Dynamic dynamic=(Dynamic) view.getTag();
            mCommentDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String content=mCommentDialog.getText();
                    // Trimming is used only for the emptiness check; the untrimmed text is what
                    // gets sent.
                    if (TextUtils.isEmpty(content.trim())) {
                        ToastUtil.show(R.string.tips_comment_content_not_null);
                        return;
                    }else{
                        // The dialog closes before the request starts, since the text has already
                        // been read into content.
                        mCommentDialog.dismiss();
                        new Thread(){
                            @Override
                            public void run() {
                                String token= AccountManager.getToken();
                                String dynamicId=dynamic.id;
                                String commentId="";
                                long toUserId=dynamic.userId;
                                DataResult dataResult=DataManager.comment(token,dynamicId,commentId,content,toUserId);
                                // The raw DataResult's mData is overwritten with the dynamic id so
                                // the handler knows which dynamic to reload.
                                dataResult.mData=dynamicId;
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_COMMENT_FINISH, dataResult));
                            }
                        }.start();
                    }
                }
            });
            mCommentDialog.show();
        }
    };

    /**
     * The tag is the clicked Comment; a comment by someone else opens a reply dialog, while the
     * user's own comment opens a list offering deletion.
     */
    View.OnClickListener mOnClickCommentItemListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mCommentDialog!=null&&mCommentDialog.isShowing()){
                mCommentDialog.dismiss();
            }
            final Comment commentInfo=(Comment) view.getTag();
            long targetUserId=commentInfo.userId;
            long myId=AccountManager.getUserId();
            if(targetUserId!=myId) {
                mCommentDialog = new CommentDialog(mContext);
                mCommentDialog.setParams(mContext);

                int type=commentInfo.userType;
                int relation=commentInfo.userRelation;
                String userName=commentInfo.userName;
                String relationText=Constant.getRelationshipText(type,relation);
                // The hint joins the author's name with the text Constant derives from their user
                // type and relation.
                String replyHint=userName+relationText;
                mCommentDialog.setHint(getString(R.string.reply_to_who,replyHint));

                mCommentDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String content=mCommentDialog.getText();
                        if (TextUtils.isEmpty(content.trim())) {
                            ToastUtil.show(R.string.tips_reply_content_not_null);
                            return;
                        }else{
                            mCommentDialog.dismiss();
                            new Thread(){
                                @Override
                                public void run() {
                                    String token= AccountManager.getToken();
                                    // A reply carries the comment's own id and is addressed to the
                                    // comment's author, inside the dynamic the comment belongs to.
                                    String commentId=commentInfo.id;
                                    String dynamicId=commentInfo.dynamic.id;
                                    long toUserId=commentInfo.userId;
                                    DataResult dataResult=DataManager.comment(token,dynamicId,commentId,content,toUserId);
                                    dataResult.mData=dynamicId;
                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_COMMENT_FINISH, dataResult));
                                }
                            }.start();
                        }
                    }
                });
                mCommentDialog.show();

            }else{
                CommonListDialog dialog=new CommonListDialog(mContext);
                ArrayList<String> items=new ArrayList<>();
                items.add(getString(R.string.delete_comment));
                dialog.setData(items);

                final CommonListDialog finalDialog=dialog;
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The list holds a single entry, so only position 0 has an action.
                        switch(position){
                            case 0:
                                deleteComment(commentInfo);
                                finalDialog.dismiss();
                                break;
                        }
                    }
                });

                dialog.setParams(mContext, 1);
                dialog.show();
            }
        }
    };

    View.OnClickListener mOnHeadPicClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the head picture view reacts; its tag holds the author's user id as a long.
            switch (view.getId()){
                case R.id.dynamic_item_user_head:
                    long userId=(long)view.getTag();
                    showUserInfoDialog(userId);
                    break;
            }
        }
    };

    /**
     * 点赞按钮的点击事件
     */
    View.OnClickListener mOnPraiseClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The network check comes first because doPraise changes the item on screen before any
            // request is sent.
            if(Utils.haveInternet()) {
                Dynamic dst=(Dynamic)view.getTag();
                doPraise(dst);
            }else{
                ToastUtil.show(R.string.tips_network_not_connect);
            }
        }
    };

    /**
     *更多按钮的点击监听
     */
    View.OnClickListener mOnMoreMenuClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no Dynamic in the tag nothing happens; otherwise position 0 deletes, and the
            // cancel entry, or any other position, only closes the dialog.
            final Dynamic info=(Dynamic)view.getTag();
            if(info!=null) {
                final CommonListDialog dialog = new CommonListDialog(mContext);
                List<String> items=new ArrayList<>();
                items.add(getString(R.string.delete_dynamic));
                items.add(getString(R.string.cancel));
                dialog.setData(items);
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                deleteDynamic(info);
                                dialog.dismiss();
                                break;
                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                });

                dialog.show();
            }
        }
    };

    /**
     * 列表中的item点击事件
     */
    AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position counts the header at 0, so item n of the adapter is at n+1; a click on
            // the header gives -1, which finds no dynamic and opens nothing.
            Dynamic dst=mAdapter.getByPosition(position-1);
            if(dst!=null){
                Bundle bundle=new Bundle();
                bundle.putString("dynamicId",dst.id);
                Utils.gotoActivity(mContext,DynamicDetailActivity.class,bundle,false);
            }
        }
    };

    /**
     * 更新敏感词标签
     *
     * @param wordList 敏感词列表
     */
    private void updateTagView(List<String> wordList) {
        // The tags are rebuilt only from a non-empty list; a null or empty list leaves the current
        // tags untouched.
        if (wordList != null && wordList.size() > 0) {
            mTagView.removeAllViews();
            for (String word : wordList) {
                addToWordList(word);
            }
        }

        // The word area is shown only while at least one tag exists. A word added later shows it in
        // MESSAGE_ADD_WORD_FINISH.
        if (mTagView.getChildCount() > 0) {
            mWordView.setVisibility(View.VISIBLE);
        } else {
            mWordView.setVisibility(View.GONE);
        }
    }

    /**
     * 添加词到界面显示标签中
     *
     * @param word
     */
    private void addToWordList(String word) {
        // Each word gets its own inflated item appended at the end; nothing checks for a word that
        // is already shown, so a duplicate adds a second tag.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.sensitive_word_item, mTagView, false);
        TextView textView = (TextView) itemView.findViewById(R.id.monitor_word_item_tv);
        textView.setText(word);
        mTagView.addView(itemView);
    }

    @Override
    public void onClick(View view) {
        // The add button is the only view routed to this listener.
        switch (view.getId()) {
            case R.id.monitor_add_btn:
                showAddDialog();
                break;
        }
    }

    /**
     * 显示添加屏蔽词的对话框
     */
    private void showAddDialog() {
        // Confirm trims the input and, if nothing remains, shows a tip and returns before dismiss,
        // so the dialog stays open for another try.
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setType(CommonDialog.TYPE_INPUT);
        dialog.setTitle(R.string.add_sensitive_word);
        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setRightButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String word = dialog.getEditContent().trim();
                if (TextUtils.isEmpty(word)) {
                    ToastUtil.show(R.string.tips_word_not_null);
                    return;
                }
                doAddWord(word);
                dialog.dismiss();
            }
        });

        dialog.setEditTextHint(R.string.please_input_sensitive_word);
        dialog.setParams(mContext);
        dialog.show();
    }

    /**
     * 添加新的敏感词
     *
     * @param word
     */
    private void doAddWord(final String word) {
        // The server's mData is replaced with the word, so the new tag shows exactly the trimmed
        // text the user entered.
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                DataResult dataResult = DataManager.addWord(token, word);
                dataResult.mData = word;
                Utils.sendMessage(mHandler, MESSAGE_ADD_WORD_FINISH, dataResult);
            }
        }.start();
    }

    /**
     * Fetches one dynamic by id on a worker; the handler swaps it into the adapter. It is started
     * both after a comment and after a failed comment deletion.
     */
    private void updateDynamicDetail(final String itemDynamicId){
        new Thread(){
            @Override
            public void run() {
                String token=AccountManager.getToken();
                DataResult<Dynamic> dataResult=DataManager.getDynamicDetail(token,itemDynamicId);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_GET_DYNAMIC_DETAIL_FINISH,dataResult));
            }
        }.start();
    }

    /**
     * 删除评论
     * @param commentInfo 评论信息
     */
    private void deleteComment(final Comment commentInfo) {
        // A null comment does nothing, and offline the method returns before changing the list.
        if (commentInfo != null) {
            if(!Utils.haveInternet()){
                ToastUtil.show(R.string.tips_network_not_connect);
                return;
            }

            // The comment is removed from its dynamic's list at once and the list redrawn; only
            // the first entry whose id matches is removed.
            Dynamic item=commentInfo.dynamic;
            if(item!=null) {
                if (item.commentList != null) {
                    ArrayList<Comment> list = item.commentList;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id.equals(commentInfo.id)) {
                                list.remove(i);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }

            // Runs after the local removal. A failed delete loads the dynamic again, so the comment
            // shows once more.
            new Thread(){
                @Override
                public void run() {
                    String token= AccountManager.getToken();
                    String id=commentInfo.id;
                    DataResult dataResult=DataManager.deleteComment(token,id);
                    if(dataResult.mStatus!=Constant.CODE_SERVER_OK&&item!=null){
                        updateDynamicDetail(item.id);
                    }
                }
            }.start();
        }
    }

    /**
     * Shows the profile of the given user id in a dialog.
     */
    private void showUserInfoDialog(long userId) {
        UserInfoDialog dialog = new UserInfoDialog(mContext);
        dialog.setInfo(userId);
        dialog.setParams(mContext);
        dialog.show();
    }

    /**
     * 点赞
     */
    public void doPraise(final Dynamic dst){
        // The state is captured before the toggle so the worker sends the opposite of the new
        // state: a praised item with count 3 becomes unpraised with 2 and UNDO is sent, while an
        // unpraised one goes up by one and DO is sent.
        final int state=dst.praiseState;
        if(state==Constant.PRAIE_STATE_DONE){//已点赞，取消点赞
            dst.praiseState= Constant.PRAIE_STATE_NO;
            dst.praiseCount--;
            // A count already at 0 would fall to -1, so it is held at 0.
            if(dst.praiseCount<0){
                dst.praiseCount=0;
            }
        }else{
            dst.praiseState= Constant.PRAIE_STATE_DONE;
            dst.praiseCount++;
        }

        // The list is redrawn before the request, so the praise shows at once.
        mAdapter.notifyDataSetChanged();

        new Thread(){
            @Override
            public void run() {
                String token= AccountManager.getToken();
                String dynamicId=dst.id;
                int opt= Constant.PRAISE_TYPE_DO;
                if(state== Constant.PRAIE_STATE_DONE){
                    opt= Constant.PRAISE_TYPE_UNDO;
                }
                DataResult<Integer> dataResult=DataManager.praise(token,dynamicId,opt);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PRAISE_FINISH,dataResult));
            }
        }.start();
    }

    /**
     * 删除动态
     */
    private void deleteDynamic(final Dynamic info){
        // Unlike praise, nothing is removed locally; the entry leaves the list only when the
        // handler sees a successful result, and mData carries the Dynamic it should remove.
        new Thread(){
            @Override
            public void run() {
                String token=AccountManager.getToken();
                String dynamicId=info.id;
                DataResult dataResult=DataManager.deleteDynamic(token,dynamicId);
                dataResult.mData= info;
                Utils.sendMessage(mHandler,MESSAGE_DELETE_DYNAMIC_FINISH,dataResult);
            }
        }.start();
    }
}
