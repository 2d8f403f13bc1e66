/*
 * Shows one dynamic (a post with text, up to five image slots, praises and comments), loaded by
 * the id in the launching intent, as a list header above its comment rows, with an input bar for
 * commenting or replying. Network calls run on plain threads. The detail fetch, praise and comment
 * threads post their DataResult to mHandler, which changes views on the main thread, while the
 * delete thread only calls refreshData when the server fails. Praise and delete change the local
 * Dynamic and redraw at once, then reload when the server fails; a failed comment puts its text
 * back in the input. The header's views sit in one DynamicViewHolder built by initHeaderView, and
 * updateView redraws all of them from a Dynamic.
 */
package com.zenbelor.guaiguai.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.UmengStatisticUtils;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonListDialog;
import com.zenbelor.guaiguai.view.DataView;
import com.zenbelor.guaiguai.view.ListenKeyBoardLinearLayout;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the send button, the header's head picture and the praise row;
 * onClick tells them apart.
 */
public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of msg.what for mHandler; each background thread tags its DataResult with one so
     * handleMessage knows which result type to cast msg.obj to.
     */
    private static final int MESSAGE_REFRESH_DATA = 1;
    private static final int MESSAGE_PRAISE_FINISH = 5;
    private static final int MESSAGE_COMMENT_FINISH = 8;
    private static final int MESSAGE_GET_DYNAMIC_DETAIL_FINISH = 9;
    /**
     * Image slot ids in slot order; initHeaderView binds viewHolder.images[i] to IMAGE_IDS[i], so
     * index 4 is the fifth slot, which the image click listener treats specially.
     */
    private final int[] IMAGE_IDS = {R.id.dynamic_item_pic1, R.id.dynamic_item_pic2, R.id.dynamic_item_pic3,
            R.id.dynamic_item_pic4, R.id.dynamic_item_pic5};
    /**
     * Avatar ids for the praise row; updatePraiseListView fills them from the start of praiseList
     * and hides the rest.
     */
    private final int[] PRAISE_IMAGE_IDS = {R.id.dynamic_item_praise_image1, R.id.dynamic_item_praise_image2,
            R.id.dynamic_item_praise_image3, R.id.dynamic_item_praise_image4, R.id.dynamic_item_praise_image5};
    /**
     * Read from the "dynamicId" extra; used by refreshData, by comment sending and when opening
     * the praise list screen.
     */
    private String mDynamicId;
    private CommentAdapter mAdapter;
    private ListView mListView;
    /**
     * Set only when a refresh succeeds, so it stays null until the first load; comment sending and
     * image clicks do nothing while it is null.
     */
    private Dynamic mDynamic;
    private DataView mDataView;
    private View mDynamicItemRootView;
    private EditText mCommentEt;
    /**
     * Set by tapping another user's comment; cleared after a send and when the root layout grows
     * back to at least 80% of the screen height.
     */
    private Comment mCurrentComment;
    private View mSendCommentBtn;
    private ListenKeyBoardLinearLayout mRoot;
    /**
     * Screen height in pixels, the reference for telling from mRoot's height whether the keyboard
     * is open.
     */
    private int mScreenHeight;
    private TextView mCommentCountTv;
    private View mBottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which is what lets mRoot's
        // size listener notice the keyboard; STATE_HIDDEN keeps the keyboard closed when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.page_dynamic_detail);
        mScreenHeight = Utils.getScreenHeight(mContext);
        initView();
        // 联网更新数据
        getData(Constant.DATA_OP_REFRESH);
    }

    @Override
    public void refreshData() {
        // Fetches the detail off the main thread and posts the result to mHandler, so views are
        // only touched on the main thread. It also runs after a failed praise or delete and after
        // a successful comment, each time redrawing the whole header and comment list.
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                DataResult<Dynamic> result = DataManager.getDynamicDetail(token, mDynamicId);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH_DATA, result));
            }
        }.start();
    }

    @Override
    protected void initBundleData() {
        // Null if the intent carries no such extra; it is passed to the server as it is.
        mDynamicId = getIntent().getStringExtra("dynamicId");
    }

    private void initView() {
        TitleInitialiser.initCommonTitle(mContext, R.string.detail);

        mListView = (ListView) findViewById(R.id.dynamic_detail_listview);
        mDataView = (DataView) findViewById(R.id.common_data_view);
        // Loading state until the first result arrives; the reload action below shows it again and
        // repeats the fetch.
        mDataView.showType(DataView.STATUS_LOADING);
        mDataView.setOnClickReloadView(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDataView.showType(DataView.STATUS_LOADING);
                getData(Constant.DATA_OP_REFRESH);
            }
        });
        // On older Android versions a ListView header has to be added before setAdapter, so the
        // header is built here, ahead of the adapter.
        initHeaderView();

        viewHolder.praiseBtn = (ImageView) findViewById(R.id.dynamic_item_like_btn);
        // The listener reads the dynamic from this button's tag, which updateView sets.
        viewHolder.praiseBtn.setOnClickListener(mOnPraiseClickListener);

        // Comment rows follow the header, so a list position is one ahead of its adapter index;
        // both item listeners subtract one.
        mAdapter = new CommentAdapter(mContext);
        mListView.setOnItemClickListener(mOnCommentItemClickListener);
        mListView.setAdapter(mAdapter);

        mCommentEt = (EditText) findViewById(R.id.dynamic_comment_et);

        mSendCommentBtn = findViewById(R.id.dynamic_comment_submit_btn);
        mSendCommentBtn.setOnClickListener(this);

        mCommentCountTv = (TextView) findViewById(R.id.dynamic_item_comment_count_tv);
        mBottomView = findViewById(R.id.dynamic_detail_bottom_view);
        mRoot = (ListenKeyBoardLinearLayout) findViewById(R.id.dynamic_detail_root);
        mRoot.setOnSizeChangedListener(new ListenKeyBoardLinearLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // A height below 80% of the screen is taken as keyboard open and changes nothing.
                // At 80% or more the keyboard counts as closed: the text and reply target are
                // cleared and the hint reset. On a 1920 px screen the limit is 1536, so a root of
                // 1500 px counts as open.
                if (h < (mScreenHeight * 0.8)) {

                } else {
                    mCommentEt.setText("");
                    mCurrentComment = null;
                    mCommentEt.setHint(R.string.say_something);
                    mCommentEt.invalidate();
                    // The layout requests go through post, so they run after this size change has
                    // been handled, letting the input and bottom bar measure again with the reset
                    // text.
                    mBottomView.post(new Runnable() {
                        @Override
                        public void run() {
                            mCommentEt.requestLayout();
                            mBottomView.requestLayout();
                        }
                    });
                }
            }
        });
        mListView.setOnItemLongClickListener(mOnCommentItemLongClickListener);
    }

    AdapterView.OnItemLongClickListener mOnCommentItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting one skips the header; the null check drops any position without a
            // comment, such as the header's own.
            final Comment info = mAdapter.getByPosition(position - 1);
            if (info != null) {
                final Activity context = (Activity) view.getContext();
                final CommonListDialog dialog = new CommonListDialog(context);
                // 构造显示列表
                ArrayList<String> list = new ArrayList<String>();
                // Order matters: the click handler below treats index 0 as copy and any other
                // index as cancel.
                list.add(context.getString(R.string.copy));
                list.add(context.getString(R.string.cancel));
                dialog.setData(list);

                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {
                            // Above API 11 the ClipboardManager from android.content is used,
                            // below that the older android.text one; either way the comment's text
                            // is put on the clipboard.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager c = (ClipboardManager) view.getContext()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                c.setText(info.content);
                            } else {
                                android.text.ClipboardManager c = (android.text.ClipboardManager) view.getContext()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                c.setText(info.content);
                            }
                            ToastUtil.show(R.string.copyed);
                        }
                        // Runs for both items, so cancel just closes the dialog.
                        dialog.dismiss();

                    }
                });
                dialog.setParams(context, 1);
                dialog.show();
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    AdapterView.OnItemClickListener mOnCommentItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so it maps to index -1 and the checks below treat it as no
            // comment.
            final Comment commentInfo = mAdapter.getByPosition(position - 1);
            long userId = AccountManager.getUserId();
            // Tapping someone else's comment starts a reply to them. Tapping your own comment
            // offers deletion. A row with no comment (the header) offers nothing.
            if ((commentInfo != null) && (commentInfo.userId != userId)) {
                // 点击别人 评论 表示回复他
                mCommentEt.requestFocus();
                // The reply target stays set until the keyboard closes or a reply is sent. Without
                // it the send button comments on the dynamic itself.
                mCurrentComment = commentInfo;
                int userType = commentInfo.userType;
                int userRelation = commentInfo.userRelation;

                // 对谁回复
                String replyName = commentInfo.userName + Constant.getRelationshipText(userType, userRelation);
                // The hint shows the target's name followed by the relationship text built from
                // their user type and relation.
                mCommentEt.setHint(getString(R.string.reply_to_who, replyName));

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it; the field already has
                // focus from above.
                imm.showSoftInput(mCommentEt, InputMethodManager.SHOW_IMPLICIT);

                // Uses the list position, not the adapter index, so the tapped row itself is
                // scrolled to the top as the keyboard opens.
                mListView.setSelection(position);
            } else if (commentInfo != null) {
                // Own comment: a two-item dialog where index 0 deletes and index 1 cancels.
                final CommonListDialog dialog = new CommonListDialog(mContext);
                // 构造显示列表
                ArrayList<String> list = new ArrayList<>();
                list.add(getString(R.string.delete_comment));
                list.add(getString(R.string.cancel));
                dialog.setData(list);

                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
                        // This position is the dialog row, not the list row; it shadows the outer
                        // one.
                        if (position == 0) {
                            deleteComment(commentInfo);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setParams(mContext, 1);
                dialog.show();
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there;
     * background threads send results here for all view changes.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_DATA: {
                    DataResult<Dynamic> result = (DataResult<Dynamic>) msg.obj;
                    // Success stores the result in mDynamic and redraws from it. A deleted dynamic
                    // shows the empty state. Any other status passes false to Utils.updateDataView
                    // and shows a load failure toast.
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        mDynamic = result.mData;
                        updateView(result.mData);
                        Utils.updateDataView(true, mDataView, null, null);
                    } else if (result.mStatus == Constant.CODE_DYNAMIC_DELETED) {
                        ToastUtil.show(R.string.tips_dynamic_deleted);
                        mDataView.showType(DataView.STATUS_NONE);
                    } else {
                        Utils.updateDataView(false, mDataView, null, null);
                        ToastUtil.show(R.string.tips_load_fail);
                    }
                    break;
                }
                // The praise was already applied to the view in doPraise before the request. A
                // failed one loads the dynamic again, so the screen shows the server's state.
                case MESSAGE_PRAISE_FINISH: {
                    DataResult<Integer> result = (DataResult<Integer>) msg.obj;
                    int status = result.mStatus;
                    if (status != Constant.CODE_SERVER_OK) {
                        refreshData();
                    }
                    break;
                }
                case MESSAGE_COMMENT_FINISH: {
                    // Raw type because the comment thread puts the sent text, a String, into
                    // mData.
                    DataResult result = (DataResult) msg.obj;
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        // 评论成功， 重新刷新列表
                        refreshData();
                    } else {
                        // The text cleared on sending goes back into the input.
                        mCommentEt.setText((String) result.mData);
                        ToastUtil.show(R.string.tips_send_fail);
                    }
                    break;
                }
            }
        }
    };
    View.OnClickListener mOnPraiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.haveInternet()) {
                // The tag is the object stored in mDynamic, so doPraise changes the loaded dynamic
                // in place.
                Dynamic info = (Dynamic) v.getTag();
                doPraise(info);
            } else {
                ToastUtil.show(R.string.tips_network_not_connect);
            }
        }
    };

    /**
     * View references for one comment row, kept as the row's tag so recycled rows skip
     * findViewById.
     */
    class CommentViewHolder {
        ImageView userpic;
        TextView username;
        TextView content;
        TextView time;
    }

    /**
     * Comment rows for the list below the header. Views are reused only when they carry a
     * CommentViewHolder tag.
     */
    class CommentAdapter extends AbstractBaseAdapter<Comment> {
        public CommentAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CommentViewHolder viewHolder = null;
            if (view == null || view.getTag() == null) {
                viewHolder = new CommentViewHolder();
                // Inflated against the list for its layout params but not attached; the list adds
                // the row itself.
                view = inflater.inflate(R.layout.comment_item, viewGroup, false);

                view.setTag(viewHolder);

                viewHolder.content = (TextView) view.findViewById(R.id.comment_item_content);
                viewHolder.time = (TextView) view.findViewById(R.id.comment_item_time_tv);
                viewHolder.userpic = (ImageView) view.findViewById(R.id.comment_item_userpic);
                viewHolder.username = (TextView) view.findViewById(R.id.comment_item_user_nick);
            } else {
                viewHolder = (CommentViewHolder) view.getTag();
            }

            Comment info = getByPosition(i);
            if (info != null) {
                Utils.displayImage(info.logoUrl, viewHolder.userpic);
                viewHolder.username.setText(info.userName
                        + Constant.getRelationshipText(info.userType, info.userRelation));

                String content = info.content;
                // A toUserId above zero marks a reply; the row then shows the reply_to_who2 format
                // with the target's name and the text.
                if (info.toUserId > 0) {
                    String username = info.toUserName
                            + Constant.getRelationshipText(info.toUserType, info.toUserRelation);
                    content = getString(R.string.reply_to_who2, username, content);
                }
                viewHolder.content.setText(content);
                viewHolder.time.setText(DateUtils.getBeforeTime(info.time, getResources(), "yyyy年MM月dd日 HH:mm"));
            }

            return view;
        }
    }

    class ImageInfo {
        public ImageInfo(String path, int index) {
            this.path = path;
            this.index = index;
        }

        String path;
        int index;
    }

    private void showCommentList(LinearLayout view, Dynamic dynamic) {
        if ((dynamic != null) && (dynamic.commentList != null) && (dynamic.commentList.size() != 0)) {
            view.setVisibility(View.VISIBLE);
            int count = dynamic.commentList.size();
            int textviewCount = view.getChildCount();
            List<Comment> commentList = dynamic.commentList;
            if (textviewCount < count) {
                // 补足不够的 TextView
                int needToCreate = count - textviewCount;
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                int color = getResources().getColor(R.color.common_text);
                for (int i = 0; i < needToCreate; i++) {
                    TextView textview = new TextView(mContext);
                    textview.setTextColor(color);
                    textview.setClickable(true);
                    textview.setBackgroundResource(R.drawable.bg_common_item);
                    view.addView(textview, params);
                }
            } else {
                // 隐藏多余的 TextView
                for (int i = textviewCount - 1; i >= count; i--) {
                    view.getChildAt(i).setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < count; i++) {
                TextView textview = (TextView) view.getChildAt(i);
                Comment commentInfo = commentList.get(i);
                commentInfo.dynamic = dynamic;
                textview.setTag(commentInfo);
                long toUserId = commentInfo.toUserId;
                StringBuilder builder = new StringBuilder();
                int userType = commentInfo.userType;
                int relationship = commentInfo.userRelation;
                int toUserType = commentInfo.toUserType;
                int toUserRelationship = commentInfo.toUserRelation;
                builder.append(commentInfo.userName).append(Constant.getRelationshipText(userType, relationship));
                int toUserNameStart = 0;
                int toUserNameEnd = 0;
                int userNameStart = 0;
                int userNameEnd = builder.length();
                if (toUserId > 0) {
                    String replyName = commentInfo.toUserName
                            + Constant.getRelationshipText(toUserType, toUserRelationship);
                    String reply = getString(R.string.reply_to);
                    builder.append(reply).append(replyName);
                    toUserNameEnd = builder.length();
                    toUserNameStart = builder.length() - replyName.length();
                }
                builder.append("：");
                builder.append(commentInfo.content);
                String showContent = builder.toString();
                // 用户名加粗显示
                SpannableString spannable = new SpannableString(showContent);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), userNameStart, userNameEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (toUserId > 0) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), toUserNameStart, toUserNameEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textview.setText(spannable);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out the header's image slots for the number of images and returns the slots that should
     * get pictures, in image order, or null when the list is null or empty. The slot views are
     * reused between updates, so each branch for a non-empty list sets the visibility of all five
     * slots itself. The examples below assume a 1080 px screen and a 10 px margin.
     */
    private ImageView[] resizePic(DynamicViewHolder viewHolder, List<String> imageList) {
        ImageView[] images = null;
        if ((imageList != null) && (imageList.size() > 0)) {
            int count = imageList.size();
            int screenWidth = Utils.getScreenWidth(mContext);

            int margin = getResources().getDimensionPixelSize(R.dimen.common_pic_margin);
            // 最多只显示5张图片， 多余的数字显示在第5张底部
            int showImageViewCount = imageList.size();
            // Only five slots exist; the rest are counted on the fifth slot by updateView.
            if (showImageViewCount > 5) {
                showImageViewCount = 5;
            }
            images = new ImageView[showImageViewCount];
            if (count == 1) {
                // 只包含一张图片。则 第一张横向比较宽
                // 第一张需要显示
                viewHolder.images[0].setVisibility(View.VISIBLE);
                viewHolder.picLine1.setVisibility(View.VISIBLE);

                viewHolder.images[1].setVisibility(View.GONE);
                viewHolder.images[2].setVisibility(View.GONE);
                viewHolder.images[3].setVisibility(View.GONE);
                viewHolder.images[4].setVisibility(View.GONE);
                viewHolder.pic5View.setVisibility(View.GONE);
                viewHolder.picLine2.setVisibility(View.GONE);

                int width = screenWidth;
                // One image spans the full width at 0.6 of it in height: 1080 wide gives 648 high.
                viewHolder.images[0].setLayoutParams(createLayoutParams(width, (int) (width * 0.6), 0));

                images[0] = viewHolder.images[0];
            } else if (count == 2) {
                // 一行显示
                viewHolder.images[0].setVisibility(View.VISIBLE);
                viewHolder.images[1].setVisibility(View.VISIBLE);

                viewHolder.picLine1.setVisibility(View.VISIBLE);
                viewHolder.images[2].setVisibility(View.GONE);
                viewHolder.images[3].setVisibility(View.GONE);
                viewHolder.images[4].setVisibility(View.GONE);
                viewHolder.pic5View.setVisibility(View.GONE);
                viewHolder.picLine2.setVisibility(View.GONE);

                // 平分，左转间隔
                int width = (screenWidth - margin) / 2;
                // (1080 - 10) / 2 = 535, so both images are 535 by 535 with the margin between
                // them.
                viewHolder.images[0].setLayoutParams(createLayoutParams(width, width, 0));

                viewHolder.images[1].setLayoutParams(createLayoutParams(width, width, margin));
                images[0] = viewHolder.images[0];
                images[1] = viewHolder.images[1];
            } else if (count == 3) {
                // Three images: the second slot is hidden, slot 0 fills the first line and slots 2
                // and 3 share the second line. The returned array maps images 0, 1, 2 to slots 0,
                // 2, 3.
                viewHolder.images[0].setVisibility(View.VISIBLE);
                viewHolder.images[1].setVisibility(View.GONE);

                viewHolder.picLine1.setVisibility(View.VISIBLE);
                viewHolder.images[2].setVisibility(View.VISIBLE);
                viewHolder.images[3].setVisibility(View.VISIBLE);
                viewHolder.images[4].setVisibility(View.GONE);
                viewHolder.pic5View.setVisibility(View.GONE);
                viewHolder.picLine2.setVisibility(View.VISIBLE);

                int width = (screenWidth - margin) / 2;
                // Width comes from MATCH_PARENT and weight; the height is 1080 - 535 = 545, a
                // little taller than each lower image at 535.
                viewHolder.images[0].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, screenWidth - width,
                        0));

                viewHolder.images[2].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, width, 0));
                viewHolder.images[3].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, width, margin));
                images[0] = viewHolder.images[0];
                images[1] = viewHolder.images[2];
                images[2] = viewHolder.images[3];

            } else if (count == 4) {
                // Four images: slot 0 alone on top, then slots 2, 3 and the fifth slot in a row of
                // three. With thirds of (1080 - 20) / 3 = 353, the top image is 1080 - 353 = 727
                // high.
                viewHolder.images[0].setVisibility(View.VISIBLE);
                viewHolder.images[1].setVisibility(View.GONE);

                viewHolder.picLine1.setVisibility(View.VISIBLE);
                viewHolder.images[2].setVisibility(View.VISIBLE);
                viewHolder.images[3].setVisibility(View.VISIBLE);

                viewHolder.images[4].setVisibility(View.VISIBLE);
                viewHolder.pic5View.setVisibility(View.VISIBLE);

                viewHolder.picLine2.setVisibility(View.VISIBLE);

                int width = (screenWidth - 2 * margin) / 3;
                viewHolder.images[0].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, screenWidth - width,
                        0));

                viewHolder.images[2].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, width, 0));
                viewHolder.images[3].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, width, margin));

                // The fifth image lives inside pic5View, so the wrapper gets the row layout params
                // while images[4] keeps its own.
                viewHolder.pic5View.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, width, margin));

                images[0] = viewHolder.images[0];
                images[1] = viewHolder.images[2];
                images[2] = viewHolder.images[3];
                images[3] = viewHolder.images[4];
            } else {
                // 两行显示
                viewHolder.images[0].setVisibility(View.VISIBLE);
                viewHolder.images[1].setVisibility(View.VISIBLE);

                viewHolder.picLine1.setVisibility(View.VISIBLE);
                viewHolder.images[2].setVisibility(View.VISIBLE);
                viewHolder.images[3].setVisibility(View.VISIBLE);

                viewHolder.images[4].setVisibility(View.VISIBLE);
                viewHolder.pic5View.setVisibility(View.VISIBLE);

                viewHolder.picLine2.setVisibility(View.VISIBLE);

                int halfWidth = (screenWidth - margin) / 2;
                int thirdWidth = (screenWidth - 2 * margin) / 3;
                viewHolder.images[0].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, halfWidth, 0));

                viewHolder.images[1].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, halfWidth, margin));

                viewHolder.images[2].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, thirdWidth, 0));
                viewHolder.images[3].setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, thirdWidth, margin));
                viewHolder.pic5View.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, thirdWidth, margin));
                images[0] = viewHolder.images[0];
                images[1] = viewHolder.images[1];
                images[2] = viewHolder.images[2];
                images[3] = viewHolder.images[3];
                images[4] = viewHolder.images[4];
            }
        } else {
            // No images: only the two lines are hidden, and the slots inside them keep whatever
            // state they had.
            viewHolder.picLine1.setVisibility(View.GONE);
            viewHolder.picLine2.setVisibility(View.GONE);
        }

        return images;
    }

    /**
     * Width and height are given by the caller; weight 1 makes slots in one row share the row's
     * width. The margin goes on the left, and each caller passes 0 for the first slot of a row, so
     * gaps fall only between slots.
     */
    private LayoutParams createLayoutParams(int width, int height, int margin) {
        LayoutParams p = new LayoutParams(width, height);
        p.leftMargin = margin;

        p.weight = 1;
        return p;
    }

    /**
     * The comment is removed from the local list and redrawn before the server call; a failed
     * delete loads the dynamic again, so the comment shows once more. Offline, nothing is removed
     * and no request is made. Only the first entry with a matching id is removed. Every entry in
     * the list needs a non-null id, since equals is called on it.
     */
    private void deleteComment(final Comment comment) {
        if (comment != null) {
            if (!Utils.haveInternet()) {
                ToastUtil.show(R.string.tips_network_not_connect);
                return;
            } else {
                if ((mDynamic != null) && (mDynamic.commentList != null)) {
                    ArrayList<Comment> commentList = mDynamic.commentList;
                    if (commentList != null) {
                        for (int i = 0; i < commentList.size(); i++) {
                            // Matching by id rather than by reference, since the tapped Comment
                            // may come from an older list than mDynamic's.
                            if (commentList.get(i).id.equals(comment.id)) {
                                commentList.remove(i);
                                // Redraws from the shortened list, which also lowers the comment
                                // count shown.
                                updateView(mDynamic);
                                break;
                            }
                        }
                    }
                }
            }

            // 启动删除线程
            new Thread() {
                @Override
                public void run() {
                    String commentId = comment.id;
                    String token = AccountManager.getToken();
                    DataResult result = DataManager.deleteComment(token, commentId);
                    // Success is not reported anywhere; refreshData starts its own thread and
                    // reports through mHandler, so it can be called from here.
                    if (result.mStatus != Constant.CODE_SERVER_OK) {
                        refreshData();
                    }
                }
            }.start();
        }
    }

    /**
     * Redraws the header and the comment list from a dynamic; with null it only clears
     * viewHolder.info and leaves the views as they were. The header root stays invisible until the
     * first non-null call.
     */
    private void updateView(final Dynamic info) {
        viewHolder.info = info;
        if (info != null) {
            mDynamicItemRootView.setVisibility(View.VISIBLE);
            // The praise click listener reads the dynamic from this tag, so the button does its
            // work only after the first update.
            viewHolder.praiseBtn.setTag(info);
            viewHolder.praiseCountTv.setText(getString(R.string.praiseCount, info.praiseCount));

            if (TextUtils.isEmpty(info.content)) {
                viewHolder.contentTv.setVisibility(View.GONE);
            } else {
                viewHolder.contentTv.setText(info.content);
                viewHolder.contentTv.setVisibility(View.VISIBLE);
            }
            viewHolder.timeTv.setText(DateUtils.getBeforeTime(info.time, getResources(), "yyyy年MM月dd日 HH:mm"));
            viewHolder.nameTv.setText(info.userName + Constant.getRelationshipText(info.userType, info.userRelation));


            // The adapter gets the dynamic's own list, the one deleteComment removes entries from.
            mAdapter.setData(info.commentList);

            // These two are looked up here rather than in initHeaderView; resizePic sets
            // pic5View's visibility and layout, so these lookups must stay before that call.
            viewHolder.pic5View = findViewById(R.id.dynamic_item_pic5_view);
            viewHolder.remainCountTv = (TextView) findViewById(R.id.dynamic_item_remain_count_tv);

            // Only PRAIE_STATE_NO shows the plain icon; any other state shows the liked one.
            if (info.praiseState == Constant.PRAIE_STATE_NO) {
                viewHolder.praiseBtn.setImageResource(R.drawable.dynamic_item_like);
            } else {
                viewHolder.praiseBtn.setImageResource(R.drawable.dynamic_item_liked);
            }

            updatePraiseListView(info);

            // 评论列表
            if ((info.commentList == null) || (info.commentList.size() <= 0)) {
                // The count comes from the size of the loaded comment list, so a local delete
                // lowers it at once.
                mCommentCountTv.setVisibility(View.GONE);
            } else {
                mCommentCountTv.setVisibility(View.VISIBLE);
                mCommentCountTv.setText(getString(R.string.comment_count, info.commentList.size()));
            }

            if ((info.praiseList == null) || (info.praiseList.size() == 0)) {
                // INVISIBLE rather than GONE keeps the divider's space in the layout.
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            // The fallback picture depends on the poster's user type.
            Utils.displayImage(info.userPic, viewHolder.headPic, Utils.getDefaultUserPic(info.userType));

            // 显示图片
            ImageView[] showImageViews = resizePic(viewHolder, info.imageList);
            if (showImageViews != null) {
                int count = showImageViews.length;
                for (int i = 0; i < count; i++) {
                    // The tag is the image's index, which the image click listener passes as the
                    // pager's start index; the fourth image of four sits in the fifth slot with
                    // tag 3.
                    showImageViews[i].setTag(i);
                    Utils.displayImage(info.imageList.get(i), showImageViews[i]);
                }
            }

            // 设置是否显示剩余张数
            if (info.imageList != null) {
                int count = info.imageList.size();
                if (count > 5) {
                    // 显示剩余张数
                    viewHolder.remainCountTv.setText("+" + (count - 5));
                    viewHolder.remainCountTv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.remainCountTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the praise row when praiseCount is zero or the list is null; otherwise shows up to
     * five avatars and a more marker when praiseCount is above five. Visibility follows
     * praiseCount while avatars follow the list size, so a count of 7 with a list of 5 shows five
     * avatars and the marker.
     */
    private void updatePraiseListView(Dynamic info) {
        if ((info != null) && (info.praiseList != null)) {
            if (info.praiseCount == 0) {
                viewHolder.praiseListView.setVisibility(View.GONE);
                viewHolder.praiseCountTv.setVisibility(View.GONE);
            } else {
                ArrayList<Comment> praiseList = info.praiseList;
                int count = praiseList.size();
                // 最多显示5张点赞列表
                for (int i = 0; i < 5; i++) {
                    if (i < count) {
                        viewHolder.praiseImages[i].setVisibility(View.VISIBLE);
                        Utils.displayImage(praiseList.get(i).logoUrl, viewHolder.praiseImages[i],
                                R.mipmap.head_default_kid_small);
                    } else {
                        viewHolder.praiseImages[i].setVisibility(View.GONE);
                    }
                }
                if (info.praiseCount > 5) {
                    viewHolder.morePraiseView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.morePraiseView.setVisibility(View.GONE);
                }

                viewHolder.praiseCountTv.setVisibility(View.VISIBLE);
                viewHolder.praiseListView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.praiseListView.setVisibility(View.GONE);
            viewHolder.praiseCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the praise state in the dynamic, redraws, then sends the matching action to the
     * server. info.praiseList must be non-null in both branches. Removal takes the first entry
     * with the current user's id; adding puts a new entry at index 0 so the user's avatar shows
     * first. praiseCount is clamped at zero after the decrement, so a count of 0 stays 0.
     */
    public void doPraise(Dynamic info) {
        int praiseState = info.praiseState;
        long userId = AccountManager.getUserId();
        if (praiseState == Constant.PRAIE_STATE_DONE) {
            info.praiseState = Constant.PRAIE_STATE_NO;
            // 之前是点了赞的，取消点赞
            info.praiseCount--;
            int count = info.praiseList.size();
            for (int i = 0; i < count; i++) {
                if (userId == info.praiseList.get(i).userId) {
                    info.praiseList.remove(i);
                    break;
                }
            }
            if (info.praiseCount < 0) {
                info.praiseCount = 0;
            }
        } else {
            info.praiseState = Constant.PRAIE_STATE_DONE;
            // 赞 就需要添加点赞界面 count++
            Comment comment = new Comment();
            comment.logoUrl = AccountManager.getUserLogo();
            comment.userId = userId;
            info.praiseList.add(0, comment);
            info.praiseCount++;
        }

        updateView(info);

        // 远程访问后台
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                String id = info.id;
                // praiseState holds the state from before the flip, so a dynamic that was praised
                // sends PRAISE_TYPE_UNDO and any other sends PRAISE_TYPE_DO.
                DataResult<Integer> result = DataManager.praise(token, id, (praiseState == Constant.PRAIE_STATE_DONE ? Constant.PRAISE_TYPE_UNDO : Constant.PRAISE_TYPE_DO));
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PRAISE_FINISH, result));
            }
        }.start();
    }

    /**
     * Views of the header, one instance for the activity's lifetime. images and praiseImages are
     * filled from the id arrays in initHeaderView; pic5View and remainCountTv are looked up later
     * in updateView. info is the dynamic last passed to updateView.
     */
    class DynamicViewHolder {
        ImageView[] images = new ImageView[5];
        ImageView headPic;
        ImageView praiseBtn;
        ImageView[] praiseImages = new ImageView[5];
        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
        TextView praiseCountTv;
        View divider;
        View pic5View;
        View picLine1, picLine2;
        View morePraiseView;
        View praiseListView;
        // 右下角剩余图片数量
        TextView remainCountTv;
        Dynamic info;
    }

    private DynamicViewHolder viewHolder = new DynamicViewHolder();

    /**
     * Builds the header once: image slots report to mOnClickImageListener, while the praise row
     * and the head picture report to the activity's onClick.
     */
    private void initHeaderView() {
        // Inflated with the list as parent so list layout params apply, but not attached;
        // addHeaderView at the end adds it.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_detail_headerview, mListView, false);

        mDynamicItemRootView = headerView.findViewById(R.id.dynamic_item_root);
        // 初始时不能显示内容
        mDynamicItemRootView.setVisibility(View.INVISIBLE);

        viewHolder.headPic = ((ImageView) headerView.findViewById(R.id.dynamic_item_user_head));
        viewHolder.nameTv = ((TextView) headerView.findViewById(R.id.dynamic_item_user_nick));
        viewHolder.timeTv = ((TextView) headerView.findViewById(R.id.dynamic_item_time_tv));
        viewHolder.contentTv = ((TextView) headerView.findViewById(R.id.dynamic_item_content));
        viewHolder.praiseCountTv = ((TextView) headerView.findViewById(R.id.dynamic_item_like_count));
        viewHolder.divider = headerView.findViewById(R.id.dynamic_item_divider2);
        for (int i = 0; i < 5; i++) {
            viewHolder.images[i] = ((ImageView) headerView.findViewById(IMAGE_IDS[i]));
            viewHolder.images[i].setOnClickListener(mOnClickImageListener);
        }
        viewHolder.picLine1 = headerView.findViewById(R.id.dynamic_item_pic_line1);
        viewHolder.picLine2 = headerView.findViewById(R.id.dynamic_item_pic_line2);
        for (int i = 0; i < 5; i++) {
            viewHolder.praiseImages[i] = ((ImageView) headerView.findViewById(PRAISE_IMAGE_IDS[i]));
        }

        viewHolder.morePraiseView = headerView.findViewById(R.id.dynamic_item_praise_more_image);

        viewHolder.praiseListView = headerView.findViewById(R.id.dynamic_item_praise_view);
        viewHolder.praiseListView.setOnClickListener(this);
        viewHolder.headPic.setOnClickListener(this);

        mListView.addHeaderView(headerView);

    }

    /**
     * Slots with no index tag are ignored. The fifth slot opens ImageListActivity with all images
     * when there are more than five; any other slot opens ShowImageViewPagerActivity at its tag
     * index. With seven images, slot 0 opens the pager at 0 and the fifth slot opens the list.
     */
    View.OnClickListener mOnClickImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Integer index = (Integer) v.getTag();
                Bundle bundle = new Bundle();
                if (mDynamic != null) {
                    ArrayList<String> imageList = mDynamic.imageList;
                    if (imageList != null) {
                        if ((v.getId() == R.id.dynamic_item_pic5) && (imageList.size() > 5)) {
                            // 跳转到图片列表页
                            bundle.putStringArrayList("imageList", imageList);
                            Utils.gotoPhotoActivity(mContext, ImageListActivity.class, bundle);
                        } else {
                            // 图片观看模式
                            bundle.putInt("startIndex", index);
                            bundle.putStringArrayList("imageList", imageList);
                            Utils.gotoPhotoActivity(mContext, ShowImageViewPagerActivity.class, bundle);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The send button is matched by identity; the header views below are matched by id.
        if (view == mSendCommentBtn) {
            // Copied before mCurrentComment is cleared further down, so the thread still knows the
            // reply target.
            final Comment comment = mCurrentComment;
            if (mDynamic != null) {
                // Text that is only whitespace counts as empty, but non-empty text is sent
                // untrimmed.
                final String content = mCommentEt.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    // 内容不能为空
                    ToastUtil.show(R.string.tips_reply_content_not_null);
                    return;
                } else if (!Utils.haveInternet()) {
                    ToastUtil.show(R.string.network_not_connect);
                    return;
                } else {
                    // The input is cleared before the request; on failure mHandler puts the text
                    // back.
                    mCommentEt.setHint(R.string.say_something);
                    mCommentEt.setText("");
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard, so it is only called when the input
                    // method is active.
                    if (mInputMethodManager.isActive()) {
                        // 隐藏键盘
                        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    mCurrentComment = null;
                    new Thread() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            String token = AccountManager.getToken();
                            String dynamicId = mDynamicId;
                            // A reply goes to the comment's author with its id; a plain comment
                            // goes to the dynamic's author with an empty comment id.
                            long toUserId = 0;
                            String commentId = "";
                            if (comment != null) {
                                toUserId = comment.userId;
                                commentId = comment.id;
                            } else {
                                toUserId = mDynamic.userId;
                            }
                            DataResult result = DataManager.comment(token, dynamicId, commentId, content, toUserId);
                            // mData is replaced with the text, which the handler puts back on a
                            // failure.
                            result.mData = content;
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_COMMENT_FINISH, result));
                        }

                    }.start();
                }
            }
        } else if (view.getId() == R.id.dynamic_item_user_head) {
            // The dialog is for the dynamic's poster, read from mDynamic.
            long userId = mDynamic.userId;
            //友盟统计 点击动态中的头像
            UmengStatisticUtils.recordClickHeadPicInDynamic();
            showUserInfoDialog(userId);
        } else if (view.getId() == R.id.dynamic_item_praise_view) {
            Bundle bundle = new Bundle();
            // The praise list screen gets only the dynamic id and loads its own data.
            bundle.putString("dynamicId", mDynamicId);
            Utils.gotoActivity(mContext, PraiseListActivity.class, bundle, false);
        }
    }

    /**
     * Opens a UserInfoDialog for the given user id.
     */
    private void showUserInfoDialog(long userId) {
        UserInfoDialog dialog = new UserInfoDialog(mContext);
        dialog.setInfo(userId);
        dialog.setParams(mContext);
        dialog.show();
    }
}
