/*
 * Base list adapter that shows the subclass's data rows plus one trailing footer row that reflects
 * a loading state. getCount adds the footer slot only when there is data and the state is not
 * STATE_NONE. getView sends positions below the data count to getItemView and inflates a loading
 * layout for the extra slot. setState stores the state and calls notifyDataSetChanged so the list
 * asks for both again.
 */
package com.zenbelor.guaiguai.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;

/**
 * 适用于下拉刷新加载的Adapter
 * 
 */
public abstract class AbstractPullBaseAdapter<T> extends AbstractBaseAdapter<T> {

	public static final int STATE_NONE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_NO_MORE = 2;
	
	private int mState;
	private int mPageSize;

	
	public AbstractPullBaseAdapter(Context ctx) {
		super(ctx);
	}

	

	@Override
	public int getCount() {
		int count = 0;

		int dataCount = getDataCount();

		if (dataCount > 0) {
			count = dataCount;

			// An empty list never gets a footer, so with zero items the count stays 0 whatever the
			// state; for example 10 items while loading gives 11.
			if (mState != STATE_NONE) {
				count++;// footer
			}
		}

		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView;

		if (position < getDataCount()) {
			itemView = getItemView(position, convertView, parent);
		} else {
			itemView = inflater.inflate(R.layout.common_loading_item, parent, false);
			if(mState == STATE_LOADING) {
				//visible,可修改
			} else if(mState == STATE_NO_MORE) {
				itemView.findViewById(R.id.loading_view_progress).setVisibility(View.GONE);
				TextView textview = (TextView) itemView.findViewById(R.id.loading_view_text);
				textview.setText(context.getString(R.string.no_more));
			} else {
				itemView.setVisibility(View.GONE);
			}
		}

		return itemView;
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	
	public int getPageSize() {
		return mPageSize;
	}
	
	public void setPageSize(int mPageSize) {
		this.mPageSize = mPageSize;
	}
	
	public void setState(int state) {
		mState = state;
		notifyDataSetChanged();
	}
}
