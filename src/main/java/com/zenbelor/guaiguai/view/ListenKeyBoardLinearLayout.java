/*
 * LinearLayout that passes each onSizeChanged to one optional listener after the superclass
 * handles it, so a listener can compare the old and new height, such as a shrink when the soft
 * keyboard opens.
 */
package com.zenbelor.guaiguai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听者的LinearLayout（用于判断软键盘的显示与隐藏）
 */
public class ListenKeyBoardLinearLayout extends LinearLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangedListener mListener;

	public ListenKeyBoardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		// Only one listener is held: a new one replaces the old, and null stops notifications.
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
