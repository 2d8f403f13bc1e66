/*
 * Shows the same kind of string list as a popup near the top of the screen, using the popup theme.
 * The constructor builds the adapter and binds it to the list; setData replaces the rows and
 * setOnItemClickListener forwards taps. setParams gives the popup placement: it centers the window
 * horizontally, moves it down from the top by a dimension resource, and makes it 100 pixels
 * narrower than the screen.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;

import java.util.List;

public class CommonListPopupDialog extends Dialog {
	
	private static final int THEME = R.style.popup_dialog;
	
	private ListView mListView;
	private CommonListAdapter<String> mAdapter;
	
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public CommonListPopupDialog(Context context) {
		this(context, THEME);
	}

	public CommonListPopupDialog(Context context, int theme) {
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
	 * Each row is a freshly inflated item whose text is the item at that position cast to
	 * CharSequence.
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
	public void setParams(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 屏幕宽度
		width = width - 100;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;


		final  Window win  =  getWindow();
		win.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		// The vertical offset goes through the window attributes because Window.setLayout takes no
		// position. With TOP gravity, y counts pixels down from the top edge.
		WindowManager.LayoutParams params = win.getAttributes();
		params.y=getContext().getResources().getDimensionPixelSize(R.dimen.popup_dialog_y_location);
		params.width=width;
		params.height=height;

		
		// The edited attributes take effect only once they are written back to the window.
		win.setAttributes(params);
	}
}
