package com.alibaba.wukong.demo.imkit.base;

import android.content.Context;

/**
 * ListView的Item项
 *
 */
public interface DisplayListItem<T extends ViewHolder> {
    /**
     * 获取视图的类型
     *
     * @return 视图类型
     */
    public int getViewType();

    /**
     * 显示列表项目
     *
     * @param context     显示的上下文
     * @param view_holder 项目的ViewHolder
     * @param keyword     关键字
     */
    public void onShow(Context context, T view_holder, String keyword);

    /**
     * 获取唯一标识
     *
     * @return 唯一标识
     */
    public String getId();

}
