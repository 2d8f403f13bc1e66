package com.alibaba.wukong.demo.imkit.base;

import android.content.Context;

/**
 * 删除事件
 *
 */
public interface ListItemDelete {
    /**
     * 删除事件
     *
     * @param context
     */
    public void onDelete(Context context);
}
