/*
 * Shows one user's profile in a dialog with three actions: open their dynamics list, start a
 * private conversation, or call them. setInfo starts a worker thread that fetches the profile with
 * the current token and hands the result to mHandler. On a server OK status the handler stores it
 * in mInfo and fills the views through updateView, which reveals or hides optional rows and
 * buttons according to the fetched fields. The action buttons read mInfo, so they depend on a
 * successful load. The navigation actions cast mContext to Activity.
 */
package com.zenbelor.guaiguai.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.IMManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.UserInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.PersonalDynamicListActivity;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDialog extends Dialog implements android.view.View.OnClickListener {

    /** 加载用户资料 **/
    public static final int MESSAGE_LOAD_INFO = 1;
    private static final int THEME = R.style.comment_dialog;
    // 关闭按钮
    private View mCloseBtn;
    // 动态按钮
    private View mDynamicBtn;
    // 私信按钮
    private View mMessageBtn;
    // 拨号按钮
    private View mPhoneBtn;
    // 用户头像
    private ImageView mUserPic;
    // 用户名
    private TextView mUserNameTv;
    // 用户职业
    private TextView mWork;
    // 居住地
    private TextView mPlace;
    // 电话
    private TextView mPhone;
    // view
    private View mWorkView;
    private View mPlaceView;
    private View mPhoneView;
    // 用户信息
    private UserInfo mInfo;

    private long mUserId;
    private Context mContext;// 上下文对象
    private String mUserName;

    private boolean needToFinish = false;

    public UserInfoDialog(Context context) {
        this(context, THEME);
        // Only this constructor records mContext, which onClick casts to Activity; the
        // two-argument constructor leaves it unset.
        mContext = context;

    }

    public UserInfoDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.page_userinfo_dialog);
        initView();
        // A touch outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Stores the id and loads that user's details.
     */
    public void setInfo(long userId) {
        mUserId = userId;
        // Each call starts a new fetch; views update whenever its response arrives.
        loadInfo();
    }

    // 加载详情
    private void loadInfo() {
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                DataResult<UserInfo> json = DataManager.getUserInfo(token, mUserId);
                // mHandler was created on the thread that built the dialog, so handleMessage and
                // its view updates run there rather than on this worker thread.
                Utils.sendMessage(mHandler, MESSAGE_LOAD_INFO, json);
            }
        }.start();
    }

    private void initView() {
        mCloseBtn = findViewById(R.id.userinfo_close_view);
        mUserNameTv = (TextView) findViewById(R.id.userinfo_username);
        mUserPic = (ImageView) findViewById(R.id.userinfo_headpic_img);
        mWork = (TextView) findViewById(R.id.userinfo_work);
        mWorkView = findViewById(R.id.userinfo_work_view);
        mPlace = (TextView) findViewById(R.id.userinfo_place);
        mPlaceView = findViewById(R.id.userinfo_place_view);
        mPhone = (TextView) findViewById(R.id.userinfo_phone);
        mPhoneView = findViewById(R.id.userinfo_phone_view);
        mDynamicBtn = findViewById(R.id.userinfo_feed_btn);
        mMessageBtn = findViewById(R.id.userinfo_message_btn);
        mPhoneBtn = findViewById(R.id.userinfo_phone_btn);
        mCloseBtn.setOnClickListener(this);
        mDynamicBtn.setOnClickListener(this);
        mMessageBtn.setOnClickListener(this);
        mPhoneBtn.setOnClickListener(this);
    }

    public void setParams(Activity cx) {

        cx.getResources().getDisplayMetrics();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度持平
        Window window = getWindow();
        // Anchors the full-size window to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            this.dismiss();
        } else if (v == mDynamicBtn) {// 动态
            // The profile screen is launched only while the dialog is still showing, so a tap
            // after dismissal does nothing.
            if (isShowing()) {
                Bundle bundle = new Bundle();
                // These extras tell the dynamics list that it shows another user's posts and under
                // which display name.
                bundle.putBoolean("isMy", false);
                bundle.putLong("userId", mInfo.userId);
                bundle.putString("userName", mUserName);
                Utils.gotoActivity((Activity) mContext, PersonalDynamicListActivity.class, bundle, false);
                this.dismiss();
            }
        } else if (v == mMessageBtn) {// 私信
            List<Long> lists = new ArrayList<Long>();
            // The conversation is keyed by openId, not userId; updateView hides this button when
            // openId is 0 or less, or when the profile is the signed-in user.
            lists.add(mInfo.openId);
            IMManager.getInstance().createConversation((Activity) mContext, lists);
            this.dismiss();
        } else if (v == mPhoneBtn) {// 拨号
            // ACTION_CALL places the call directly rather than opening the dialer; updateView
            // shows this button only when Utils.isNumber accepts the phone value.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mInfo.phone));
            getContext().startActivity(intent);
            this.dismiss();
        }
    }

    /**
     * 填充数据
     */
    private void updateView(UserInfo user) {
        if (user == null) {
            return;
        } else {
            // The bottom action bar is revealed only once a non-null profile arrives.
            findViewById(R.id.userinfo_bottom_view).setVisibility(View.VISIBLE);
        }
        // This combined name, the username plus a relationship suffix from Constant, is also what
        // the dynamics screen receives.
        mUserName = user.username + Constant.getRelationshipText(user.userType, user.relationship);
        mUserNameTv.setText(mUserName);
        Utils.displayImage(user.logoUrl, mUserPic, Utils.getDefaultUserPic(user.userType));
        // Job and location are shown only for userType 100, the parent type, and only when
        // non-empty.
        if (user.userType == Constant.USERTYPE_PARENT) {// 家长
            if (!Utils.isStringNull(user.job)) {
                mWork.setText(user.job);
                mWorkView.setVisibility(View.VISIBLE);
            }
            if (!Utils.isStringNull(user.location)) {
                mPlace.setText(user.location);
                mPlaceView.setVisibility(View.VISIBLE);
            }
        }
        if (user.openId <= 0) {// 没有openid就没有更多
            mMessageBtn.setVisibility(View.GONE);
        }

        // A non-empty phone always shows its text row, but the call button appears only for a
        // value Utils.isNumber accepts.
        if (!Utils.isStringNull(user.phone)) {
            mPhone.setText(user.phone);
            mPhoneView.setVisibility(View.VISIBLE);
            if (Utils.isNumber(user.phone)) {
                mPhoneBtn.setVisibility(View.VISIBLE);
            } else {
                mPhoneBtn.setVisibility(View.GONE);
            }
        }

        // Checked last so it overrides the openId rule: your own profile never offers a private
        // message.
        if (user.userId == AccountManager.getUserId()) {
            mMessageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置用户信息处理器
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_LOAD_INFO:
                DataResult<UserInfo> json = (DataResult<UserInfo>) msg.obj;
                // Any other status leaves mInfo and the views as they were.
                if (json.mStatus == Constant.CODE_SERVER_OK) {
                    mInfo = json.mData;
                    updateView(json.mData);
                }
                break;
            default:
                break;
            }
        }
    };

    public void setNeedToFinish(boolean toFinish){
        this.needToFinish = toFinish;
    }
}
