/*
 * Base list adapter that keeps its own ArrayList of items. setData replaces the items, addData
 * appends or prepends, and delete removes one by index; each notifies the view. getCount and
 * getItem go through getDataCount and getByPosition, and getView is left to subclasses.
 */
package com.zenbelor.guaiguai.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Adapter：持有数据列表，数据变化后自动刷新
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * The adapter owns this list; setData and addData copy elements in, so the caller's list
	 * object is never kept.
	 */
	protected List<T> list = new ArrayList<T>();

	public AbstractBaseAdapter(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	public int getDataCount() {
		return list.size();
	}

	/** 位置越界时返回null */
	public T getByPosition(int position) {
		// Out-of-range positions give null, so getItem never throws for a bad index.
		if (position >= 0 && position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	public void setData(List<T> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		// setData(null) empties the list and still refreshes the view.
		notifyDataSetChanged();
	}

	public void addData(List<T> data) {
		addData(data, false);
	}

	public void addData(List<T> data, boolean atHead) {
		if (data != null) {
			if (atHead) {
				// With atHead, the new items go in front in their own order, ahead of the existing
				// ones.
				list.addAll(0, data);
			} else {
				list.addAll(data);
			}
		}
		notifyDataSetChanged();
	}

	public void delete(int position) {
		// An out-of-range position is ignored and no refresh is sent.
		if (position >= 0 && position < list.size()) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return getDataCount();
	}

	@Override
	public Object getItem(int position) {
		return getByPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes after a delete or a prepend.
		return position;
	}
}
