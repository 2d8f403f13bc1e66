/*
 * Shows a dialog that lists students' parents in a grid and sends a parent reminder for one
 * notice, with an optional SMS. Callers pass the students through setData and the notice through
 * setInfo. A tap on the SMS row toggles the icon's selected state, and that state is the only
 * record of whether an SMS goes out. Sending checks connectivity, calls DataManager.remindParent
 * on a new thread with flag 1 or 0, and dismisses without waiting for the result.
 */
package com.zenbelor.guaiguai.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.Notice;
import com.zenbelor.guaiguai.business.model.Student;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.List;

/**
 * 提醒家长对话框
 */
public class RemindParentDialog extends Dialog implements View.OnClickListener {
    
    /**弹框样式 **/
    private static final int THEME = R.style.dialogs;
    // grid
    private GridView mGridView;
    /**
     * Feeds the grid; each cell is built from one Student's name.
     */
    private ParentAdapter mAdapter;
    // 关闭按钮
    private ImageView mCloseBtn;
    // 短信图标
    private ImageView mSelectBtn;
    // 短信提醒
    private View mSendBtn;
    // notice
    private Notice mNotice;

    public RemindParentDialog(Context context) {
        this(context, THEME);
    }

    public RemindParentDialog(Context context, int theme) {
        super(context, theme);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remind_parent_dialog);
        initView();
    }

    private void initView() {
        mSendBtn = findViewById(R.id.remind_parent_dialog_send_btn);
        mGridView = (GridView) findViewById(R.id.remind_parent_dialog_gridview);
        mAdapter = new ParentAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        mCloseBtn = (ImageView) findViewById(R.id.remind_parent_close_btn);
        // The whole SMS row is the tap target, not just the icon; onClick flips the icon's
        // selected state.
        findViewById(R.id.remind_parent_dialog_sms_item).setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mSelectBtn = (ImageView) findViewById(R.id.remind_parent_dialog_select_btn);
        mSendBtn.setOnClickListener(this);
    }

    /**
     * 提醒家长对话框的确认监听
     */
    public void setOnClickListener(View.OnClickListener onclickListener) {
        // Replaces the dialog's own listener on the send button, so once this is called a tap runs
        // only the supplied listener and sendRemindParent no longer runs.
        mSendBtn.setOnClickListener(onclickListener);
    }

    public void setData(List<Student> list) {
        // Each student becomes one grid cell showing the name followed by the "parent" string.
        mAdapter.setData(list);
    }

    public void setInfo(Notice notice) {
        this.mNotice = notice;
    }

    public void setParams(Activity cx) {
        cx.getResources().getDisplayMetrics();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度持平
        Window window = getWindow();
        // Sizes the window to fill the screen both ways; the display metrics read above are not
        // used.
        window.setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.remind_parent_dialog_sms_item) {
            mSelectBtn.setSelected(!mSelectBtn.isSelected());
        } else if (v.getId() == R.id.remind_parent_close_btn) {// 关闭按钮，取消发送短信
            this.dismiss();
        } else if (v.getId() == R.id.remind_parent_dialog_send_btn) {// 提醒家长按钮，确定发送短信
            sendRemindParent();
        }
    }

    // 提醒家长
    private void sendRemindParent() {
        if (Utils.haveInternet()) {
            new Thread() {
                @Override
                public void run() {
                    String token = AccountManager.getToken();
                    // mNotice is read when the thread runs, so setInfo must have been called
                    // before the send button is tapped.
                    String noticeId = mNotice.noticeId;
                    // 1：发送短信；0：不发送短信
                    DataManager.remindParent(token, noticeId, mSelectBtn.isSelected() ? 1 : 0);
                }
            }.start();
            // Dismisses right after starting the thread; the result of remindParent is not shown
            // to the user.
            this.dismiss();
        } else {
            // With no network, a toast is shown and the dialog stays open so the user can try
            // again.
            ToastUtil.show(R.string.network_not_connect);
        }
    }

    /**
     * An inner class rather than a static one, so it can reach the dialog's context for the
     * "parent" suffix.
     */
    class ParentAdapter extends AbstractBaseAdapter<Student> {

        public ParentAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells skip inflation; the item layout's root must be a TextView because
                // the view is cast directly below.
                convertView = inflater.inflate(R.layout.remind_parent_item, parent, false);
            }
            TextView titleTv = (TextView) convertView;
            Student child = getByPosition(position);
            titleTv.setText(child.name + RemindParentDialog.this.getContext().getString(R.string.parent));
            return convertView;
        }

    }
}
