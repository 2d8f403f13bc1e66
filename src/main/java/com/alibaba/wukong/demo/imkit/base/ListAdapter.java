/*
 * Base list adapter whose view types come from RouteProcessor's registry for its category. Each
 * item reports its own type. When no view is recycled, getView builds a row holder from the item
 * class's @Router and stores it in the view's tag. The item then draws itself into that holder.
 * Subclasses work on mList directly.
 */
package com.alibaba.wukong.demo.imkit.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.wukong.demo.imkit.route.RouteProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows items of one route category; each row's holder comes from the item's @Router.
 */
public abstract class ListAdapter<T extends DisplayListItem> extends BaseAdapter {

    protected final Activity mActivity;
    protected List<T> mList = new ArrayList<T>();
    private final String mCategory;

    public ListAdapter(Activity activity, String category) {
        mActivity = activity;
        mCategory = category;
    }

    public void setList(List<T> list) {
        // Copies the list, so later changes to the caller's list do not reach the adapter until
        // setList runs again.
        mList = new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects every value getItemViewType returns to be below this count; a category
        // with nothing registered counts as one type.
        return RouteProcessor.getViewTypeCount(mCategory);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getViewType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = mList.get(position);
        ViewHolder holder;
        // A recycled view keeps the holder it was created with, which matches the item because
        // ListView only hands back views of the same view type.
        if (convertView == null) {
            holder = RouteProcessor.createViewHolder(item.getClass());
            convertView = holder.inflate(mActivity, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind, since a recycled holder still carries the parent and position of
        // its previous row.
        holder.parentView = parent;
        holder.position = position;
        item.onShow(mActivity, holder, null);
        return convertView;
    }
}
