/*
 * Builds a reusable title-less alert with a title, either a message or a text input, and up to
 * three buttons. Each button setter fills in the text and listener and makes that button visible;
 * the right and middle setters also reveal a divider. setType chooses between the message and the
 * input, and getEditContent reads the input back. Text can be given as strings or as string
 * resource IDs, which are resolved through the dialog's context. Touches outside the dialog do not
 * cancel it.
 */
package com.zenbelor.guaiguai.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;

public class CommonDialog extends Dialog {
	
	private static final int THEME = R.style.dialogs;
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_INPUT = 2;
	
	TextView mTitleTextView;
	TextView mMessageTextView;
	EditText mEditText;
	
	View mDivider1;
	View mDivider2;
	
	TextView mLeftButton;
	TextView mMiddleButton;
	TextView mRightButton;
	
	boolean mIsOneButton;

	public CommonDialog(Context context) {
		this(context, THEME);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog);
		initView();
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.common_dialog_title);
		mMessageTextView = (TextView) findViewById(R.id.common_dialog_message_tv);
		mLeftButton = (TextView) findViewById(R.id.common_dialog_left_btn);
		mMiddleButton = (TextView) findViewById(R.id.common_dialog_middle_btn);
		mRightButton = (TextView) findViewById(R.id.common_dialog_right_btn);
		
		mDivider1 = findViewById(R.id.common_dialog_divider1);
		mDivider2 = findViewById(R.id.common_dialog_divider2);
		
		mEditText = (EditText) findViewById(R.id.common_dialog_input_et);
		
	}
	
	
	public void setIsOneButton(boolean isOneButton) {
		mIsOneButton = isOneButton;
	}
	
	public void setLeftButton(String btnName, View.OnClickListener listener) {
		mLeftButton.setText(btnName);
		mLeftButton.setOnClickListener(listener);
		mLeftButton.setVisibility(View.VISIBLE);
		
	}
	
	public void setRightButton(String btnName, View.OnClickListener listener) {
		mRightButton.setText(btnName);
		mRightButton.setOnClickListener(listener);
		mRightButton.setVisibility(View.VISIBLE);
		mDivider1.setVisibility(View.VISIBLE);
	}
	
	public void setMiddleButton(String btnName, View.OnClickListener listener) {
		mMiddleButton.setText(btnName);
		mMiddleButton.setOnClickListener(listener);
		mMiddleButton.setVisibility(View.VISIBLE);
		mDivider2.setVisibility(View.VISIBLE);
		
	}
	
	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}
	
	public void setMessage(String message) {
		mMessageTextView.setText(message);
	}
	
	public void setLeftButton(int stringResId, View.OnClickListener listener) {
		setLeftButton(getString(stringResId), listener);
	}
	
	public void setRightButton(int stringResId, View.OnClickListener listener) {
		setRightButton(getString(stringResId), listener);
	}
	
	public void setMiddleButton(int stringResId, View.OnClickListener listener) {
		setMiddleButton(getString(stringResId), listener);
	}
	
	/**
	 * Overrides Dialog.setTitle(int) so the resource text lands in the layout's own title view,
	 * because the window has no title bar.
	 */
	@Override
	public void setTitle(int stringResId) {
		mTitleTextView.setText(getString(stringResId));
	}
	
	public void setMessage(int stringResId) {
		mMessageTextView.setText(getString(stringResId));
	}

	/**
	 * Resolves the ID through the dialog's context, which throws if the ID is not a string
	 * resource.
	 */
	private String getString(int stringResId) {
		return getContext().getString(stringResId);
	}
	
	/**
	 * Any value other than TYPE_MESSAGE, including TYPE_INPUT or an unknown number, hides the
	 * message and shows the edit text.
	 */
	public void setType(int type) {
		if (type == TYPE_MESSAGE) {
			mMessageTextView.setVisibility(View.VISIBLE);
			mEditText.setVisibility(View.GONE);
		} else {
			mMessageTextView.setVisibility(View.GONE);
			mEditText.setVisibility(View.VISIBLE);
		}
	}
	
	public void setParams(Activity activity) {

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 屏幕宽度
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		final Window win = getWindow();
        // The window is 100 pixels narrower than the screen, and its height wraps the content. For
        // example, a 1080-pixel-wide screen gives a 980-pixel window.
        win.setLayout(width - 100, height); 
	}
	
	public void setEditTextHint(int stringId) {
		mEditText.setHint(stringId);
	}
	
	public String getEditContent() {
		return mEditText.getText().toString();
	}
}
