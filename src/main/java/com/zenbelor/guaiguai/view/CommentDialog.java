/*
 * Shows a title-less comment box anchored to the bottom of the screen, with the soft keyboard
 * raised and the window resized around it. The constructor inflates the layout and finds the text
 * field and submit view, so setHint, getText and setOnClickListener work straight after
 * construction. setParams stretches the window to the full screen width. Submit clicks go to the
 * caller's listener, which reads the typed text back through getText.
 */
package com.zenbelor.guaiguai.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.Dynamic;

public class CommentDialog extends Dialog {
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_INPUT = 2;
	private static final int THEME = R.style.comment_dialog;
	
	private EditText mCommentContentEt;
	private View mSubmitBtn;
	private View.OnClickListener mOnClickListener;
	private Dynamic mDynamicInfo;
	private Comment mComentInfo;
	

	public CommentDialog(Context context) {
		this(context, THEME);
	}

	public CommentDialog(Context context, int theme) {
		super(context, theme);
		
		// Shows the keyboard when the dialog opens and resizes the window rather than letting the
		// keyboard cover it, so the input field stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The no-title feature must be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_dialog);
		initView();
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		mCommentContentEt = (EditText)findViewById(R.id.dynamic_comment_et);
		mSubmitBtn = findViewById(R.id.dynamic_comment_submit_btn);
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
		mSubmitBtn.setOnClickListener(mOnClickListener);
	}
	
	@Override 
	public void onBackPressed() {
	    super.onBackPressed();
	    dismiss();
	}
	
	public void setParams(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 屏幕宽度
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		final  Window win  =  getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setLayout(width, height);
	}
	
	public void setInfo(Dynamic dynamicInfo, Comment comentInfo) {
		mDynamicInfo = dynamicInfo;
		mComentInfo = comentInfo;
		
	}
	
	public String getText() {
		return mCommentContentEt.getText().toString();
	}
	
	public void setHint(String hint) {
		mCommentContentEt.setHint(hint);
	}
}
