/*
 * Row holder that inflates its layout and stores itself as the root view's tag, so get returns the
 * same holder for a recycled row. getView caches findViewById results by id in a SparseArray.
 */
package com.zhy.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 列表项的View缓存，存放在convertView的tag中
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled row is assumed to have been built by this class with the same layout, since
        // its tag is cast directly.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null and looked up again on the next call.
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        // Returns this so calls can be chained.
        return this;
    }

    /** 加载本地图片，ImageView的tag记为该路径 */
    public ViewHolder setImageByUrl(int viewId, String path) {
        // The image view's tag is overwritten with the path, which ImageLoader uses to drop stale
        // results.
        ImageLoader.getInstance().loadImage(path, (ImageView) getView(viewId));
        return this;
    }
}
