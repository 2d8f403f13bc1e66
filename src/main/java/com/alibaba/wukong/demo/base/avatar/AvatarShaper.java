package com.alibaba.wukong.demo.base.avatar;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 头像整型 为了容易进行扩展，封装在接口中
 *
 */
public interface AvatarShaper {
    /**
     * 头像整型
     *
     * @param src_avatar 原始头像
     * @return 整型后的头像
     */
    public Bitmap ShapeAvatar(Bitmap src_avatar);

    /**
     * 默认的头像
     *
     * @param context
     * @return 默认的头像
     */
    public Bitmap defaultAvatar(Context context);

}
