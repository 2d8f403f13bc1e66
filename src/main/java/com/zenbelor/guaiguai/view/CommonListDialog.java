/*
 * Shows a title-less dialog whose list has one text row for each string passed to setData, and
 * reports taps through the item click listener. The adapter is created and attached in the
 * constructor, so the data and the listener can be set in either order, before or after the dialog
 * is shown. setParams sets the placement: index 0 docks a full-width window at the bottom, and any
 * other index centers a window at 80% of the screen width.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;

import java.util.List;

public class CommonListDialog extends Dialog {
	
	private static final int THEME = R.style.dialogs;
	
	private ListView mListView;
	private CommonListAdapter<String> mAdapter;
	
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public CommonListDialog(Context context) {
		this(context, THEME);
	}

	public CommonListDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_list_dialog);
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.common_list_dialog_list);
		mAdapter = new CommonListAdapter<String>(getContext());
		mListView.setAdapter(mAdapter);
		
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
		mListView.setOnItemClickListener(onItemClickListener);
	}
	
	public void setData(List<String> list) {
		mAdapter.setData(list);
	}
	

	/**
	 * Inflates a new row on every call and casts the item at that position to CharSequence, so the
	 * list passed to setData must hold only text.
	 */
	class CommonListAdapter<T> extends AbstractBaseAdapter {

		public CommonListAdapter(Context ctx) {
			super(ctx);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listItemView = inflater.inflate(R.layout.common_list_item,
					parent, false);
			TextView textView = (TextView) listItemView
					.findViewById(R.id.common_list_item_tv);
			textView.setText((CharSequence)getByPosition(position));
			return listItemView;
		}
	}
	
	public void setParams(Activity activity, int index) {

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 屏幕宽度
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		final Window win = getWindow();
		if (index == 0) {
	        win.setGravity(Gravity.BOTTOM);
	        win.setLayout(width, height); 
			
		} else {
	        win.setGravity(Gravity.CENTER);
	        // For example, a 1080-pixel-wide screen gives (int)(1080 * 0.8) = 864 pixels, and the
	        // height wraps the rows.
	        win.setLayout((int)(width * 0.8), height); 
		}
	}
}
