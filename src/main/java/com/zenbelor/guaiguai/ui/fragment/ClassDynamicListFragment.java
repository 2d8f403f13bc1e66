/*
 * Shows a paged list of Dynamic items for one class, and serves as a home tab, a class page or a
 * kindergarten page depending on the "type" argument. Network work runs on short-lived background
 * threads. Each thread posts its DataResult to mHandler, whose switch applies the result to the
 * views and the adapter on the handler's thread. The home tab first fetches the user's classes and
 * then refreshes the feed of the class at mSelectIndex; the other pages refresh straight from the
 * class list passed in their arguments. Refresh, scroll paging, comments, praise, deletes, upload
 * progress rows and the new-message badge all share mAdapter, mClassInfos, mSelectIndex and the
 * mIsLoading and mHasNoMoreData flags.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.PushManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.business.model.DynamicMessage;
import com.zenbelor.guaiguai.business.model.ImageInfo;
import com.zenbelor.guaiguai.business.upload.UploadManager;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.ClassmateListActivity;
import com.zenbelor.guaiguai.ui.DynamicDetailActivity;
import com.zenbelor.guaiguai.ui.DynamicMessageListActivity;
import com.zenbelor.guaiguai.ui.NoticeListActivity;
import com.zenbelor.guaiguai.ui.PublishDynamicActivity;
import com.zenbelor.guaiguai.ui.ShowImageViewPagerActivity;
import com.zenbelor.guaiguai.ui.adapter.DynamicAdapter;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.UmengStatisticUtils;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommentDialog;
import com.zenbelor.guaiguai.view.CommonListDialog;
import com.zenbelor.guaiguai.view.CommonListPopupDialog;
import com.zenbelor.guaiguai.view.DataView;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * getData, loadMoreData and refreshData override BaseFragment hooks. getData(0) is the single
 * reload path used after class selection, upload completion, class loading and pull-to-refresh.
 */
public class ClassDynamicListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Container inside the list header that holds one inflated row per active upload task. Each
     * row's tag is its UploadTask, and updateTaskView finds rows again by comparing the task time.
     */
    private LinearLayout mUploadTaskView;

    /**
     * Values of the "type" argument. Kindergarten and class pages show a back arrow and hide the
     * publish button. Only the home tab fetches classes itself, listens for upload callbacks and
     * puts DataView in mode 1.
     */
    public static final int DYNAMIC_LIST_PAGE_KINDERGARTEN = 1;
    public static final int DYNAMIC_LIST_PAGE_CLASS = 2;
    public static final int DYNAMIC_LIST_PAGE_HOME_TAB = 3;

    private DynamicAdapter mAdapter;

    private List<ClassInfo> mClassInfos = new ArrayList<>();

    private TextView mTitleClassTv;
    private ImageView mRightBtn;
    private Dialog mSelectClassDialog;
    private View mTitleArrow;

    private View mClassmateBtn;

    // 新动态提示
    private TextView mNewDynamicCountTv;
    private ImageView mNewDynamicUserPic;
    private View mNewDynamicView;
    private View mNoticeBtn;

    /**
     * Stays HOME_TAB when the fragment is created without an arguments bundle.
     */
    private int mType = DYNAMIC_LIST_PAGE_HOME_TAB;
    private ListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private DataView mDataView;
    private CommentDialog mCommentDialog;

    /**
     * True while a load-more request is in flight, so onScroll does not start a second one. Both
     * the refresh and load-more handlers clear it, and a load-more result that arrives after a
     * refresh has already cleared it is dropped.
     */
    private boolean mIsLoading;

    private ImageView mLeftBtn;

    // 正在上传的说说的进度列表
    private List<TaskView> mTaskViews;

    /**
     * Codes for results posted to mHandler by worker threads and the broadcast receiver. Each case
     * in handleMessage casts msg.obj to the type its sender put there.
     */
    private static final int MESSAGE_PRAISE_FINISH = 5;
    private static final int MESSAGE_LOAD_CLASS_FINISH = 6;
    private static final int MESSAGE_UPLOAD_TASK_CHANGE = 7;
    private static final int MESSAGE_COMMENT_FINISH = 8;
    private static final int MESSAGE_GET_DYNAMIC_DETAIL_FINISH = 9;
    private static final int MESSAGE_UPLOADING = 10;
    private static final int MESSAGE_DELETE_DYNAMIC_FINISH = 11;
    private static final int MESSAGE_NEW_DYNAMIC_MESSAGE = 12;
    private static final int MESSAGE_SCROLL_TO_TOP = 13;
    private static final int MESSAGE_UPDATE_DYNAMIC_MESSAGE_VIEW = 14;

    /**
     * Worker threads never touch views themselves. Every UI change caused by background work
     * passes through this switch.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PRAISE_FINISH: {
                    DataResult<Integer> result = (DataResult<Integer>) msg.obj;
                    // doPraise already changed the count and state before the request, so that
                    // local change is kept whatever the status is.
                    if (result.mStatus == Constant.CODE_SERVER_OK) {

                    }
                    break;
                }
                case MESSAGE_LOAD_CLASS_FINISH: {
                    DataResult<List<ClassInfo>> result = (DataResult<List<ClassInfo>>) msg.obj;
                    // The class list is replaced only when the server returns at least one class,
                    // and the title then shows the first class's school, grade and class names.
                    if (result.mStatus == Constant.CODE_SERVER_OK) {

                        List<ClassInfo> classInfoList = result.mData;
                        if (classInfoList.size() > 0) {
                            ClassInfo info = classInfoList.get(0);
                            String title = info.schoolName + info.gradeName + info.className;
                            mTitleClassTv.setText(title);

                            mClassInfos.clear();
                            mClassInfos.addAll(classInfoList);
                        }

                        // The arrow hints that tapping the title opens the class picker, which
                        // onClick only allows for more than one class.
                        if (classInfoList.size() > 1) {
                            mTitleArrow.setVisibility(View.VISIBLE);
                        } else {
                            mTitleArrow.setVisibility(View.GONE);
                        }
                        if (classInfoList.size() > 0) {
                            getData(0);
                        } else {
                            // With no class no page load follows, so the data view and the
                            // refresh spinner are ended here.
                            Utils.updateDataView(true, mDataView, mAdapter, mRefreshLayout);
                            mRefreshLayout.setRefreshing(false);
                        }

                    } else {
                        Utils.updateDataView(false, mDataView, mAdapter, mRefreshLayout);
                        mRefreshLayout.setRefreshing(false);
                    }
                    break;
                }

                // mUploadCallback forwards each status change here, so the upload rows are edited
                // only on the handler's thread.
                case MESSAGE_UPLOAD_TASK_CHANGE: {
                    UploadManager.UploadTask task = (UploadManager.UploadTask) msg.obj;
                    updateTaskView(task);
                    break;
                }

                case MESSAGE_COMMENT_FINISH: {
                    DataResult result = (DataResult) msg.obj;
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        // The sender replaced mData with the commented dynamic's id, so that
                        // dynamic is fetched again to show its new comment list.
                        String dynamicId = (String) result.mData;
                        updateDynamicDetail(dynamicId);
                    }
                    break;
                }
                case MESSAGE_GET_DYNAMIC_DETAIL_FINISH: {
                    DataResult<Dynamic> result = (DataResult<Dynamic>) msg.obj;
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        // updateDynamic swaps the adapter's copy of this dynamic for the fresh
                        // detail from the server.
                        mAdapter.updateDynamic(result.mData);
                    }
                    break;
                }
                case MESSAGE_UPLOADING: {
                    // Position 0 is the list header that holds the upload rows, so scrolling there
                    // makes a newly queued upload visible.
                    mListView.setSelection(0);
                    break;
                }
                case MESSAGE_DELETE_DYNAMIC_FINISH: {
                    DataResult result = (DataResult) msg.obj;
                    // The dynamic leaves the list only after the server confirms the delete. mData
                    // was set to the Dynamic object by deleteDynamic.
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        Dynamic dynamic = (Dynamic) result.mData;
                        mAdapter.delete(dynamic);
                    }
                    break;
                }

                case MESSAGE_NEW_DYNAMIC_MESSAGE: {
                    // Principal accounts never have the new-message badge refreshed.
                    if (AccountManager.getUserType() != Constant.USERTYPE_PRINCIPAL) {
                        updateNewDynamicMessage();
                    }
                    break;
                }

                case MESSAGE_SCROLL_TO_TOP: {
                    if (mListView != null) {
                        mListView.setSelection(0);
                    }
                    break;
                }

                case MESSAGE_UPDATE_DYNAMIC_MESSAGE_VIEW: {
                    List<DynamicMessage> list = (List<DynamicMessage>) msg.obj;
                    updateNewDynamicView(list);
                    break;
                }

                // The page size is 10. A page with 10 or more items means more may follow, so the
                // footer stays in loading state. A short page, for example 7 items, sets
                // STATE_NO_MORE and mHasNoMoreData, which stops onScroll from paging again. The
                // result is applied only while mIsLoading is still set.
                case MESSAGE_LOAD_MORE_DATA: {//加载更多
                    if (mIsLoading) {
                        DataResult<List<Dynamic>> result = (DataResult<List<Dynamic>>) msg.obj;
                        if (result.mStatus == Constant.CODE_SERVER_OK) {
                            List<Dynamic> list = result.mData;
                            mAdapter.addData(result.mData);
                            if (list != null && list.size() >= 10) {
                                mAdapter.setState(DynamicAdapter.STATE_LOADING);
                            } else {
                                mHasNoMoreData = true;
                                mAdapter.setState(DynamicAdapter.STATE_NO_MORE);
                            }
                        } else {
                            ToastUtil.show(R.string.tips_load_fail);
                        }
                    }
                    // Cleared in every case, so the next scroll to the bottom can request again.
                    mIsLoading = false;
                    break;
                }
                case MESSAGE_REFRESH_DATA: {//下拉刷新
                    DataResult<List<Dynamic>> result = (DataResult<List<Dynamic>>) msg.obj;
                    // A successful refresh replaces the whole list and re-enables paging. It then
                    // re-checks the count: fewer than 10 items means the first page was already
                    // short, so paging is switched off at once.
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        mHasNoMoreData = false;
                        mAdapter.setData(result.mData);
                        // Tells other components through a broadcast that the class dynamic list
                        // has finished refreshing.
                        Utils.sendBroadCast(getContext(), Constant.BROADCAST_REFRESH_CLASS_DYNAMIC_LIST_FINISH);
                        if (mAdapter.getDataCount() < 10) {
                            mAdapter.setState(DynamicAdapter.STATE_NONE);
                            mHasNoMoreData = true;
                        } else {
                            mAdapter.setState(DynamicAdapter.STATE_LOADING);
                        }
                        Utils.updateDataView(true, mDataView, mAdapter, mRefreshLayout);
                    } else {
                        Utils.updateDataView(false, mDataView, mAdapter, mRefreshLayout);
                        ToastUtil.show(R.string.tips_load_fail);
                    }
                    // Clearing mIsLoading here also makes any load-more result still in flight
                    // discard itself when it arrives.
                    mIsLoading = false;
                    mRefreshLayout.setRefreshing(false);
                    break;
                }
            }
        }
    };

    AdapterView.OnItemClickListener mOnSelectClassListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            // Tapping the class that is already selected only closes the dialog. A different class
            // clears the list, retitles the page and refreshes from the new class id, which the
            // loaders read through mSelectIndex.
            if (mSelectClassDialog != null && mSelectClassDialog.isShowing()) {
                if (mSelectIndex != index) {
                    mSelectIndex = index;
                    // Clearing first leaves no dynamic of the old class for refreshData to use as
                    // its anchor id.
                    mAdapter.clearData();
                    ClassInfo info = mClassInfos.get(index);
                    mTitleClassTv.setText(info.schoolName+info.gradeName+info.className);
                    getData(0);
                }
                mSelectClassDialog.dismiss();
            }
        }
    };

    /**
     * Index into mClassInfos of the class whose feed is shown. It starts at 0 and is read by the
     * loaders and by the publish, classmate and notice buttons.
     */
    private int mSelectIndex;
    /**
     * Set once a page comes back shorter than 10 items, and reset by each successful refresh.
     */
    private boolean mHasNoMoreData;

    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        public void onRefresh() {
            onDropDownRefresh();
        }

    };

    /**
     * Only test() reads this value. It starts at 11 and drops by one on each call.
     */
    int pagesize = 11;

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        // Called for every scroll change, and starts a load when the last adapter row is visible.
        // totalItemCount includes the header view, so the check for more than 1 needs at least one
        // row beyond the header. For example, with first 5, visible 4 and total 9, 5 + 4 equals 9,
        // so loadMoreData runs unless a load is already running or no data remains.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
                if (!mIsLoading && !mHasNoMoreData) {
                    loadMoreData();
                }
            }
        }

    };

    /**
     * 点赞
     */
    View.OnClickListener mOnPraiseClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Connectivity is checked before the optimistic toggle, so offline taps change nothing
            // on screen.
            if (Utils.haveInternet()) {
                Dynamic info = (Dynamic) v.getTag();
                doPraise(info);
            } else {
                ToastUtil.show(R.string.tips_network_not_connect);
            }
        }

    };

    /**
     * 点击评论回复评论
     */
    View.OnClickListener mOnClickCommentItemListener = new View.OnClickListener() {

        public void onClick(View view) {
            // Any open comment dialog is dismissed before a new one is built, so mCommentDialog
            // holds only the newest one. A comment by another user opens a reply dialog, and the
            // user's own comment opens a delete menu instead.
            if (mCommentDialog != null && mCommentDialog.isShowing()) {
                mCommentDialog.dismiss();
            }
            final Comment commentInfo = (Comment) view.getTag();

            long userId = AccountManager.getUserId();
            if (commentInfo.userId != userId) {
                mCommentDialog = new CommentDialog(getContext());
                mCommentDialog.setParams(getContext());
                int userType = commentInfo.userType;
                int userRelation = commentInfo.userRelation;
                // The reply target is shown as the commenter's name followed by the relationship
                // text derived from their user type and relation.
                String replyName = commentInfo.userName + Constant.getRelationshipText(userType, userRelation);
                mCommentDialog.setHint(getString(R.string.reply_to_who, replyName));
                mCommentDialog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        final String content = mCommentDialog.getText();
                        // Text that is only whitespace is rejected with a toast, and the dialog
                        // stays open for editing.
                        if (TextUtils.isEmpty(content.trim())) {
                            ToastUtil.show(R.string.tips_reply_content_not_null);
                            return;
                        }
                        mCommentDialog.dismiss();
                        new Thread() {
                            public void run() {
                                String token = AccountManager.getToken();
                                // Passing the comment's id and author makes this a reply to that
                                // comment rather than a new comment on the dynamic.
                                String commentId = commentInfo.id;
                                //二级评论
                                String dynamicId = commentInfo.dynamic.id;
                                long toUserId = commentInfo.userId;
                                DataResult result = DataManager.comment(token, dynamicId, commentId, content, toUserId);
                                // mData is replaced with the dynamic id, so the handler knows
                                // which dynamic to re-fetch whatever the server returned.
                                result.mData = dynamicId;
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_COMMENT_FINISH, result));
                            }
                        }.start();
                    }
                });
                mCommentDialog.show();
            } else {


                final CommonListDialog deleteDialog = new CommonListDialog(getContext());
                ArrayList<String> list = new ArrayList<>();
                list.add(getString(R.string.delete_comment));
                list.add(getString(R.string.cancel));
                deleteDialog.setData(list);
                deleteDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Item 0 is the delete entry, and any other item just closes the menu.
                        if (position == 0) {
                            deleteComment(commentInfo);
                        }
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setParams(getContext(), 1);
                deleteDialog.show();
            }
        }

    };

    /**
     * 评论
     */
    View.OnClickListener mOnCommentBtnClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // Builds a fresh comment dialog for the tapped dynamic, which is carried in the
            // button's tag.
            if (mCommentDialog != null && mCommentDialog.isShowing()) {
                mCommentDialog.dismiss();
            }
            mCommentDialog = new CommentDialog(getContext());
            mCommentDialog.setParams(getContext());
            final Dynamic dynamic = (Dynamic) view.getTag();
            mCommentDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    final String content = mCommentDialog.getText();
                    if (TextUtils.isEmpty(content.trim())) {
                        ToastUtil.show(R.string.tips_comment_content_not_null);
                        return;
                    }
                    mCommentDialog.dismiss();
                    new Thread() {
                        public void run() {
                            String token = AccountManager.getToken();
                            String dynamicId = dynamic.id;
                            long toUserId = dynamic.userId;
                            // An empty comment id makes this a comment on the dynamic itself,
                            // addressed to the dynamic's author.
                            DataResult result = DataManager.comment(token, dynamicId, "", content, toUserId);
                            result.mData = dynamicId;
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_COMMENT_FINISH,
                                    result));
                        }
                    }.start();
                }
            });
            mCommentDialog.show();
        }

    };

    UploadManager.UploadCallback mUploadCallback = new UploadManager.UploadCallback() {
        @Override
        public void onStatusChange(UploadManager.UploadTask task) {
            // Only posts the task, so the view changes happen in the handler.
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPLOAD_TASK_CHANGE, task));
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The header view takes list position 0, so the adapter index is the position minus 1.
            // Tapping the header gives index -1, and the detail page opens only when the adapter
            // returns a dynamic.
            Dynamic info = mAdapter.getByPosition(position - 1);
            if (info != null) {
                Bundle bundle = new Bundle();
                bundle.putString("dynamicId", info.id);
                Utils.gotoActivity(getContext(), DynamicDetailActivity.class, bundle, false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_class_dynamic, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
            mClassInfos = (List<ClassInfo>) bundle.getSerializable("classInfo");
        }
        if (mType == DYNAMIC_LIST_PAGE_HOME_TAB) {
            UploadManager.getInstance().addCallback(mUploadCallback);
        }

        initView(root);
        updateTitle();

        if (mType == DYNAMIC_LIST_PAGE_HOME_TAB) {
            loadClass();
        } else {
            getData(0);
        }

        registerReceiver();
        return root;
    }

    /**
     * Subscribes to upload-added, dynamic-message and scroll-to-top broadcasts. onDestroy
     * unregisters the receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ADD_UPLOAD_TASK_ACTION);
        filter.addAction(Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE);
        filter.addAction(Constant.BROADCAST_SCROLL_TO_TOP);
        getContext().registerReceiver(mOnAddTaskReceiver, filter);
    }

    /**
     * Finds the views, wires every listener and sets visibility by page type and user type. It
     * must run before any load, because the handler cases write to the views found here.
     */
    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.class_dynamic_listview);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.class_dynamic_refresh_layout);
        mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mRefreshLayout.setColorSchemeResources(R.color.common_orange);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header is inflated against the ListView without attaching it, so it gets list layout
        // params, and addHeaderView then makes it scroll with the items.
        View view = inflater.inflate(R.layout.dynamic_list_header, mListView, false);
        mClassmateBtn = view.findViewById(R.id.dynamic_list_header_classmate_btn);
        mNoticeBtn = view.findViewById(R.id.dynamic_list_header_notice_btn);
        mNoticeBtn.setOnClickListener(this);

        mClassmateBtn.setOnClickListener(this);
        mUploadTaskView = (LinearLayout) view.findViewById(R.id.dynamic_list_header_task_view);
        mListView.addHeaderView(view);

        initDataView(view);

        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // When a row moves to the scrap heap, its image views are emptied, so a recycled
                // row does not keep showing the pictures of its previous dynamic.
                if (view != null && view.getTag() != null) {
                    DynamicAdapter.ViewHolder viewHolder = (DynamicAdapter.ViewHolder) view.getTag();
                    ImageView[] images = viewHolder.images;
                    for (ImageView iv : images) {
                        iv.setImageBitmap(null);
                    }
                }
            }
        });
        // The adapter receives the fragment's comment, reply, avatar, praise and more-menu
        // listeners, and each of them reads its model from the tapped view's tag.
        mAdapter = new DynamicAdapter(getContext());
        mAdapter.setOnCommentBtnClickListener(mOnCommentBtnClickListener);
        mAdapter.setOnCommentItemClickListener(mOnClickCommentItemListener);
        mAdapter.setOnHeadPicClickListener(mOnHeadPicClickListener);
        mAdapter.setOnPraiseClickListener(mOnPraiseClickListener);
        mAdapter.setOnMoreMenuClickListener(mOnMoreMenuClickListener);
        mListView.setAdapter(mAdapter);

        mNewDynamicView = root.findViewById(R.id.common_title_new_message_view);
        mNewDynamicView.setOnClickListener(this);


        mTitleClassTv = (TextView) root.findViewById(R.id.common_title_middle_tv);
        mTitleClassTv.setOnClickListener(this);

        View leftTitleView = root.findViewById(R.id.common_title_left_view);
        leftTitleView.setOnClickListener(this);
        View rightTitleView = root.findViewById(R.id.common_title_right_view);
        rightTitleView.setOnClickListener(this);

        ImageView leftTitleImage = (ImageView) root.findViewById(R.id.common_title_left_img);

        // Sub-pages replace the left icon with a back arrow, and onClick treats that view as back.
        if (mType == DYNAMIC_LIST_PAGE_KINDERGARTEN || mType == DYNAMIC_LIST_PAGE_CLASS) {
            rightTitleView.setVisibility(View.GONE);
            leftTitleImage.setImageResource(R.mipmap.back);
        }


        mTitleArrow = root.findViewById(R.id.common_title_middle_arrow);
        mClassmateBtn = root.findViewById(R.id.dynamic_list_header_classmate_btn);
        mNoticeBtn = root.findViewById(R.id.dynamic_list_header_notice_btn);
        mListView.setOnScrollListener(mOnScrollListener);

        // Teachers see the classmate button by default, and the page-type checks below can still
        // override both header buttons.
        if (AccountManager.getUserType() == Constant.USERTYPE_TEACHER) {
            mClassmateBtn.setVisibility(View.VISIBLE);
        }

        if (mType == DYNAMIC_LIST_PAGE_CLASS) {
            mClassmateBtn.setVisibility(View.VISIBLE);
            mNoticeBtn.setVisibility(View.GONE);
        } else if (mType == DYNAMIC_LIST_PAGE_KINDERGARTEN) {
            mClassmateBtn.setVisibility(View.GONE);
            mNoticeBtn.setVisibility(View.GONE);
        }


        mNewDynamicCountTv = (TextView) root.findViewById(R.id.common_title_left_new_count);
        mNewDynamicUserPic = (ImageView) root.findViewById(R.id.common_title_left_new_image);
    }

    /**
     * 点击头像
     */
    View.OnClickListener mOnHeadPicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The avatar's tag must hold the user id as a Long, and that id is passed to the
            // user-info dialog.
            if (v.getId() == R.id.dynamic_item_user_head) {
                long userId = (Long) v.getTag();
                UmengStatisticUtils.recordClickHeadPicInDynamic();
                showUserInfoDialog(userId);
            }
        }

    };

    /**
     * 点击更多
     */
    View.OnClickListener mOnMoreMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag holds the dynamic, and choosing the first entry starts a server delete that
            // the handler later applies to the list.
            final Dynamic info = (Dynamic) view.getTag();
            if (info != null) {
                final CommonListDialog dialog = new CommonListDialog(getContext());
                List<String> list = new ArrayList<>();
                list.add(getString(R.string.delete_dynamic));
                list.add(getString(R.string.cancel));
                dialog.setData(list);

                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        switch (position) {
                            case 0: {
                                deleteDynamic(info);
                                dialog.dismiss();
                                break;
                            }
                            default: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * The no-data tip and the loading state are set up front. Only sub-pages get a reload tap that
     * shows loading again and runs the pull-to-refresh path, while the home tab uses mode 1
     * instead.
     */
    private void initDataView(View view) {
        mDataView = (DataView) view.findViewById(R.id.common_data_view);
        mDataView.setNodataTips(R.string.no_dynamic);//没有动态
        mDataView.showType(DataView.STATUS_LOADING);//显示正在加载页面
        if (mType == DYNAMIC_LIST_PAGE_HOME_TAB) {
            mDataView.setMode(1);
        } else {
            mDataView.setOnClickReloadView(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDataView.showType(DataView.STATUS_LOADING);//显示正在加载页面
                    onDropDownRefresh();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_title_left_view) {
            if (mType == DYNAMIC_LIST_PAGE_KINDERGARTEN || mType == DYNAMIC_LIST_PAGE_CLASS) {
                getContext().onBackPressed();
            } else {
                // 新消息
                UmengStatisticUtils.recordClickEnterMessageList();
                Bundle bundle = new Bundle();
                Utils.gotoActivity(getContext(), DynamicMessageListActivity.class, bundle,
                        false);
            }

        } else if (view.getId() == R.id.common_title_middle_tv) {
            // The picker opens only when there is more than one class to choose from.
            if (mClassInfos != null && mClassInfos.size() > 1) {
                showClassList();
            }
        } else if (view.getId() == R.id.common_title_right_view) {
            UmengStatisticUtils.recordClickEnterPublishDynamicBtn();
            Bundle bundle = new Bundle();
            // Publishing needs a selected class, which is passed with publishType 1. Without
            // classes the tap does nothing.
            if (mClassInfos != null && mClassInfos.size() > 0) {
                ClassInfo info = mClassInfos.get(mSelectIndex);
                bundle.putSerializable("classInfo", info);
                bundle.putInt("publishType", 1);
                Utils.gotoActivity(getContext(), PublishDynamicActivity.class, bundle, false);
            }

        } else if (view.getId() == R.id.dynamic_list_header_classmate_btn) {
            Bundle bundle = new Bundle();
            // The classmate list opens even without classes, in which case it simply gets no
            // classId.
            if (mClassInfos != null && mClassInfos.size() > 0) {
                bundle.putLong("classId", mClassInfos.get(mSelectIndex).classId);
            }
            Utils.gotoActivity(getContext(), ClassmateListActivity.class, bundle, false);
        } else if (view.getId() == R.id.dynamic_list_header_notice_btn) {
            if (mClassInfos != null && mClassInfos.size() > 0) {
                ClassInfo info = mClassInfos.get(mSelectIndex);
                Bundle bundle = new Bundle();
                bundle.putSerializable("classInfo", info);
                Utils.gotoActivity(getContext(), NoticeListActivity.class, bundle, false);
            }
        } else if (view.getId() == R.id.uploading_task_item_cancel) {
            UploadManager.UploadTask task = (UploadManager.UploadTask) view.getTag();
            if (task != null) {
                // State 2 is the failed state that updateTaskView shows with a resend button, so
                // the statistics record whether a failed or a running upload was cancelled.
                if (task.state == 2) {
                    UmengStatisticUtils.recordClickCancelWhenFail();
                } else {
                    UmengStatisticUtils.recordClickCancelWhenUploading();
                }
            }
            UploadManager.getInstance().cancel(task);
        } else if (view.getId() == R.id.uploading_task_item_resend_image) {
            // Resend reuses the task stored on the button, and the progress row then follows the
            // callbacks again.
            UploadManager.UploadTask task = (UploadManager.UploadTask) view.getTag();
            UploadManager.getInstance().resend(task);
        } else if (view.getId() == R.id.common_title_new_message_view) {
            // Unlike the left-title entry, this entry passes type 1 to the message list.
            UmengStatisticUtils.recordClickEnterMessageList();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            Utils.gotoActivity(getContext(), DynamicMessageListActivity.class, bundle,
                    false);
        }
    }

    private void showUserInfoDialog(long userId) {
        UserInfoDialog dialog = new UserInfoDialog(getContext());
        dialog.setInfo(userId);
        dialog.setParams(getContext());
        dialog.show();
    }

    /**
     * Labels are added in the order of mClassInfos, so the index the listener receives is a valid
     * mSelectIndex. The dialog is kept so the listener can check that it is still showing.
     */
    private void showClassList() {
        CommonListPopupDialog dialog = new CommonListPopupDialog(getContext());
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mClassInfos.size(); i++) {
            ClassInfo info = mClassInfos.get(i);
            list.add(info.schoolName+info.gradeName+info.className);
        }
        dialog.setData(list);
        dialog.setParams(getContext());

        dialog.setOnItemClickListener(mOnSelectClassListener);
        dialog.show();
        mSelectClassDialog = dialog;
    }

    /**
     * The MESSAGE_LOAD_CLASS_FINISH case handles the result, and after a non-empty result it
     * triggers the first refresh.
     */
    private void loadClass() {
        new Thread() {
            public void run() {
                String token = AccountManager.getToken();
                long userId = AccountManager.getUserId();
                int userType = AccountManager.getUserType();
                DataResult<List<ClassInfo>> result = DataManager.getClassInfoList(token, userId, userType);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LOAD_CLASS_FINISH, result));
            }
        }.start();
    }

    /**
     * Fetches the class list the same way as loadClass but posts it under MESSAGE_INIT_DATA.
     */
    private void initData() {
        new Thread() {
            public void run() {
                String token = AccountManager.getToken();
                long userId = AccountManager.getUserId();
                int userType = AccountManager.getUserType();
                DataResult<List<ClassInfo>> result = DataManager.getClassInfoList(token, userId, userType);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_INIT_DATA, result));
            }
        }.start();
    }

    /**
     * 设置标题
     */
    private void updateTitle() {
        if (mClassInfos.size() > 0) {
            ClassInfo info = mClassInfos.get(0);
            String title = "";
            if (mType == DYNAMIC_LIST_PAGE_KINDERGARTEN) {
                title = info.schoolName + getString(R.string.kindergarten);
            } else {
                title = info.schoolName + info.gradeName + info.className;
            }
            mTitleClassTv.setText(title);
        }
    }

    BroadcastReceiver mOnAddTaskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.ADD_UPLOAD_TASK_ACTION.equals(action)) {
                Utils.sendMessage(mHandler, MESSAGE_UPLOADING, null);
            } else if (Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE.equals(action)) {
                Utils.sendMessage(mHandler, MESSAGE_NEW_DYNAMIC_MESSAGE, 0);
            } else if (Constant.BROADCAST_SCROLL_TO_TOP.equals(action)) {
                Utils.sendMessage(mHandler, MESSAGE_SCROLL_TO_TOP, null);
            }
        }
    };

    View.OnClickListener mOnClickImageListener = new View.OnClickListener() {

        public void onClick(View view) {
            // Opens the image viewer at the tapped index over the whole image list of the owning
            // dynamic. The tag must be an ImageInfo whose info is a Dynamic.
            if (view.getTag() != null) {
                ImageInfo image = (ImageInfo) view.getTag();
                Bundle bundle = new Bundle();
                if (image != null) {

                    Dynamic dynamic = (Dynamic) image.info;
                    ArrayList<String> pictures = dynamic.imageList;
                    int startIndex = image.index;
                    if (pictures != null) {
                        bundle.putInt("startIndex", startIndex);
                        bundle.putStringArrayList("imageList", pictures);
                        Utils.gotoPhotoActivity(getContext(), ShowImageViewPagerActivity.class, bundle);
                    }
                }
            }
        }
    };

    /**
     * Reads the pending new dynamic messages off the main thread and hands the list to the
     * handler.
     */
    private void updateNewDynamicMessage() {
        new Thread() {
            @Override
            public void run() {
                List<DynamicMessage> result = PushManager.getInstance()
                        .getAllNewDynamicMessage();
                Utils.sendMessage(mHandler, MESSAGE_UPDATE_DYNAMIC_MESSAGE_VIEW, result);
            }
        }.start();
    }

    /**
     * A null or empty list hides the badge. Otherwise it shows the count and the first message's
     * avatar, for example 3 messages show "3" next to the first sender's picture.
     */
    private void updateNewDynamicView(List<DynamicMessage> infoList) {
        if (infoList == null || infoList.size() == 0) {
            mNewDynamicView.setVisibility(View.GONE);
        } else {
            int count = infoList.size();
            if (count > 0) {
                mNewDynamicCountTv.setText(count + "");
                DynamicMessage message = infoList.get(0);
                Utils.displayImage(message.userLogo, mNewDynamicUserPic,
                        Utils.getDefaultUserPic(message.userType, 1));
                mNewDynamicView.setVisibility(View.VISIBLE);
            } else {
                mNewDynamicView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches one dynamic again so its counts and comments can be replaced in the adapter.
     */
    private void updateDynamicDetail(final String dynamicId) {
        new Thread() {
            public void run() {
                String token = AccountManager.getToken();
                DataResult<Dynamic> result = DataManager.getDynamicDetail(token, dynamicId);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_GET_DYNAMIC_DETAIL_FINISH, result));
            }
        }.start();
    }

    // 下拉刷新
    private void onDropDownRefresh() {
        if (mClassInfos == null || mClassInfos.size() == 0) {
            loadClass();
        } else {
            getData(0);
        }
    }

    // 模拟数据
    private DataResult<List<Dynamic>> test() {
        DataResult<List<Dynamic>> result = new DataResult<>(Constant.CODE_SERVER_OK);
        List<Dynamic> list = new ArrayList<>();
        for (int i = 0; i < pagesize; i++) {
            Dynamic info = new Dynamic();
            info.praiseCount = 99999;
            info.userName = "用户" + i;
            info.imageList = new ArrayList<>(i);
            for (int j = 0; j < i; j++) {
                info.imageList.add("http://attach.bbs.miui.com/forum/201504/02/193440yyc6wi4c4kaoqbfk.jpg.thumb.jpg");
            }
            info.content = "测试评论内容。。。。。为何我付款为开发均为非叫我为开发网科技" + i;
            info.time = System.currentTimeMillis();
            ArrayList<Comment> commentList = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                Comment comment = new Comment();
                comment.content = "评论内容评论内容评论内容评论内容评论内容评论内容评论内容" + j;
                commentList.add(comment);
            }
            info.commentList = commentList;
            list.add(info);
        }
        result.mData = list;
        pagesize--;
        return result;
    }

    /**
     * 获取数据
     */
    @Override
    public void getData(int mode) {
        if (mode == 2) {

        } else if (mode == 1) {
            loadMoreData();
        } else if (mode == 0) {
            refreshData();
        }
    }

    @Override
    public void loadMoreData() {
        mIsLoading = true;
        if (mClassInfos.size() <= 0) {
            mRefreshLayout.setRefreshing(false);
        } else {
            new Thread() {
                public void run() {
                    String token = AccountManager.getToken();
                    long classId = mClassInfos.get(mSelectIndex).classId;
                    Dynamic dynamic = mAdapter.getByPosition(mAdapter.getDataCount() - 1);
                    String dynamicId = "";
                    if (dynamic != null) {
                        dynamicId = dynamic.id;
                    }
                    DataResult<List<Dynamic>> result = DataManager.getDynamicList(token, classId, dynamicId, 10, 1,
                            0L);
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MESSAGE_LOAD_MORE_DATA, result));
                }
            }.start();
        }
    }

    @Override
    public void refreshData() {
        if (mClassInfos.size() <= 0) {
            mRefreshLayout.setRefreshing(false);
        } else {
            new Thread() {
                public void run() {
                    String token = AccountManager.getToken();
                    long classId = mClassInfos.get(mSelectIndex).classId;
                    Dynamic dynamic = mAdapter.getByPosition(0);
                    String dynamicId = "";
                    if (dynamic != null) {
                        dynamicId = dynamic.id;
                    }
                    DataResult<List<Dynamic>> result = DataManager.getDynamicList(token, classId, dynamicId, 10, 0,
                            0L);
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MESSAGE_REFRESH_DATA, result));
                }
            }.start();
        }
    }

    /**
     * The comment is removed from its dynamic's local list first, matching the first comment with
     * the same id, and the list is redrawn. The delete request is then sent without reading its
     * result.
     */
    private void deleteComment(final Comment comment) {
        if (comment != null) {
            if (!Utils.haveInternet()) {
                ToastUtil.show(R.string.tips_network_not_connect);
                return;
            }
            Dynamic dynamic = comment.dynamic;
            if (dynamic != null) {
                ArrayList<Comment> commentList = dynamic.commentList;
                if (commentList != null) {
                    for (int i = 0; i < commentList.size(); i++) {
                        Comment c = commentList.get(i);
                        if (c.id.equals(comment.id)) {
                            commentList.remove(i);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            new Thread() {
                @Override
                public void run() {
                    final String commentId = comment.id;
                    final String token = AccountManager.getToken();
                    DataManager.deleteComment(token, commentId);
                }
            }.start();
        }
    }

    /**
     * Returns a successful result that holds one fixed ClassInfo with class id 123.
     */
    public DataResult<List<ClassInfo>> testClassInfo() {
        DataResult<List<ClassInfo>> result = new DataResult<>(Constant.CODE_SERVER_OK);
        ClassInfo info = new ClassInfo();
        info.schoolName = "春田花花";
        info.gradeName = "大";
        info.className = "一班";
        info.classId = 123L;
        List<ClassInfo> data = new ArrayList<>();
        data.add(info);
        result.mData = data;
        return result;
    }

    // 点赞
    public void doPraise(final Dynamic info) {
        final int praiseState = info.praiseState;// 当前点赞状态
        if (praiseState == 1) {
            info.praiseState = 0;
            info.praiseCount--;
            if (info.praiseCount < 0) {
                info.praiseCount = 0;
            }
        } else {
            info.praiseState = 1;
            info.praiseCount++;
        }
        mAdapter.notifyDataSetChanged();
        new Thread() {
            public void run() {
                String token = AccountManager.getToken();
                String id = info.id;
                // praiseState is the value captured before the toggle, so it decides whether to
                // send a praise (1) or a cancel (2).
                int praiseOpt = 1;
                // 取消点赞
                if (praiseState == 1) {
                    praiseOpt = 2;
                }
                DataResult<Integer> result = DataManager.praise(token, id, praiseOpt);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PRAISE_FINISH, result));
            }
        }.start();
    }

    /**
     * Finds the row for the task by comparing task times, creates one if needed and updates it to
     * match the task's state.
     */
    private void updateTaskView(UploadManager.UploadTask task) {
        if (task != null) {
            int childCount = mUploadTaskView.getChildCount();
            View v = null;
            for (int i = 0; i < childCount; i++) {
                View taskView = mUploadTaskView.getChildAt(i);
                UploadManager.UploadTask tag = (UploadManager.UploadTask) taskView.getTag();
                if (tag != null) {
                    if (task.time == tag.time) {
                        v = taskView;
                        break;
                    }
                }
            }
            // A task that finishes (state 3) before it ever had a row gets no row; the else branch
            // at the bottom then only refreshes the list.
            if (v == null && task.state != 3) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.uploading_task_item, mUploadTaskView, false);
                View cancelBtn = v.findViewById(R.id.uploading_task_item_cancel);
                cancelBtn.setOnClickListener(this);
                // The cancel and resend buttons carry the task in their tags, so onClick can pass
                // it back to UploadManager.
                cancelBtn.setTag(task);
                View reupload = v.findViewById(R.id.uploading_task_item_resend_image);
                reupload.setOnClickListener(this);
                reupload.setTag(task);

                v.setTag(task);
                mUploadTaskView.addView(v);
            }
            if (v != null) {
                int fileCount = task.uploadInfo.uploadedFileCount;
                int totalFile = task.uploadInfo.uploadFileList.size();
                // States 0 and 1 show uploaded/total progress, for example 2 of 5 files, with the
                // resend view hidden. State 2 shows the failure text and reveals resend. State 3
                // removes the row and refreshes so the new dynamic appears. State 4 only removes
                // the row.
                switch (task.state) {
                    case 0:
                    case 1: {
                        View resend = v.findViewById(R.id.uploading_task_item_resend_view);
                        resend.setVisibility(View.INVISIBLE);
                        TextView textView = (TextView) v.findViewById(R.id.uploading_task_item_status_tv);
                        textView.setText(getString(R.string.upload_task_status, fileCount, totalFile));
                        break;
                    }
                    case 2: {
                        View resend = v.findViewById(R.id.uploading_task_item_resend_view);
                        resend.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) v.findViewById(R.id.uploading_task_item_status_tv);
                        textView.setText(getString(R.string.upload_task_fail, fileCount, totalFile));
                        break;
                    }
                    case 3: {
                        mUploadTaskView.removeView(v);
                        getData(0);
                        break;
                    }
                    case 4: {
                        mUploadTaskView.removeView(v);
                        break;
                    }
                }
                mUploadTaskView.invalidate();
            } else {
                if (task.state == 3) {
                    getData(0);
                }
            }
        }
    }

    /**
     * Groups the views of one upload row: the resend image, the reload view, the status text, the
     * close image and the row itself.
     */
    class TaskView {
        ImageView reuploadImageView;
        View reloadView;
        TextView uploadStatusTv;
        ImageView closeImageView;
        View view;
    }

    /**
     * The Dynamic object is placed in mData, so the handler can remove that same object from the
     * adapter once the server confirms.
     */
    private void deleteDynamic(final Dynamic info) {
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                String dynamicId = info.id;
                DataResult result = DataManager.deleteDynamic(token, dynamicId);
                result.mData = info;
                Utils.sendMessage(mHandler, MESSAGE_DELETE_DYNAMIC_FINISH, result);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mOnAddTaskReceiver);
        UploadManager.getInstance().removeCallback(mUploadCallback);
        System.gc();
    }
}
