/*
 * Configures a shared title bar layout inside an activity or a given root view. The shorter
 * initCommonTitle overloads locate the panel and forward to the five-argument version. That
 * version sets the middle text, optionally reveals a right button, and makes the left area go
 * back. setLeftImage, setMiddleText and init each adjust one part of the bar, found directly in
 * the activity.
 */
package com.zenbelor.guaiguai.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;

public class TitleInitialiser {

	private static final int COMMON_TITLE_PARENT_ID = R.id.common_title_panel;

	public static void initCommonTitle(final Activity activity, int middleTextId) {

		// Looks up the title panel by its fixed id, so the activity's layout must include it.
		initCommonTitle(activity, activity.findViewById(COMMON_TITLE_PARENT_ID), middleTextId);

	}

	public static void initCommonTitle(final Activity activity, int middleTextId, int rightBtnTextId,
			View.OnClickListener onRightBtnClickListener) {

		initCommonTitle(activity, activity.findViewById(COMMON_TITLE_PARENT_ID), middleTextId, rightBtnTextId, onRightBtnClickListener);

	}

	public static void initCommonTitle(final Activity activity, View view, int middleTextId) {

		// Passing 0 and null leaves the right button as the layout defines it.
		initCommonTitle(activity, view, middleTextId, 0, null);

	}

	public static void initCommonTitle(final Activity activity, int viewId, int middleTextId) {

		initCommonTitle(activity, activity.findViewById(viewId), middleTextId, 0, null);

	}

	public static void initCommonTitle(final Activity activity, View view, int middleTextId, int rightBtnTextId,
			View.OnClickListener onRightBtnClickListener) {

		TextView middleTitle = (TextView) view.findViewById(R.id.common_title_middle_tv);
		// Resource ids are positive, so 0 keeps the text already in the layout.
		if (middleTextId > 0) {
			middleTitle.setText(middleTextId);
		}

		if (rightBtnTextId > 0) {
			TextView rightTv = (TextView) view.findViewById(R.id.common_title_right_btn);
			rightTv.setText(rightBtnTextId);
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setOnClickListener(onRightBtnClickListener);

		}

		View leftView = view.findViewById(R.id.common_title_left_view);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.onBackPressed();
				} catch (IllegalStateException e) {// onBackPressed抛出IllegalStateException时直接finish
					activity.finish();
				}
			}
		});
	}

	public static void setLeftImage(final Activity activity, int resId) {
		View view = activity.findViewById(R.id.common_title_left_btn);
		ImageView imageview = (ImageView) view;
		imageview.setImageResource(resId);
	}

	/**
	 * Replaces the default back handler on the left area with the caller's listener.
	 */
	public static void setLeftImage(final Activity activity, View root, int resId, View.OnClickListener onClickListener) {
		View view = root.findViewById(R.id.common_title_left_btn);
		ImageView imageview = (ImageView) view;
		imageview.setImageResource(resId);

		View leftView = root.findViewById(R.id.common_title_left_view);
		leftView.setOnClickListener(onClickListener);
	}

	public static void setMiddleText(final Activity activity, String title) {
		// Null or empty titles leave the current text unchanged.
		if (!TextUtils.isEmpty(title)) {
			TextView textview = (TextView) activity.findViewById(R.id.common_title_middle_tv);
			textview.setText(title);
		}

	}

	/**
	 * Only wires the back behaviour and leaves all text untouched.
	 */
	public static void init(final Activity activity) {
		View leftView = activity.findViewById(R.id.common_title_left_view);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.onBackPressed();
				} catch (IllegalStateException e) {
					activity.finish();
				}
			}
		});

	}

}
