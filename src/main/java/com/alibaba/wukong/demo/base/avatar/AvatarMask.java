package com.alibaba.wukong.demo.base.avatar;

import android.graphics.Canvas;

/**
 * 蒙板
 *
 */
public interface AvatarMask {
    /**
     * 绘制灰色蒙版
     *
     * @param canvas
     * @param bk_color
     */
    public void drawMask(Canvas canvas, int bk_color);

}
