/*
 * Implements the avatar mask contract for rounded-rectangle avatars, though its drawMask leaves
 * the canvas untouched.
 */
package com.alibaba.wukong.demo.base.avatar.impl;

import android.graphics.Canvas;

import com.alibaba.wukong.demo.base.avatar.AvatarMask;

/**
 * 圆角矩形形状
 *
 */
public class RoundRectAvatarMask implements AvatarMask {
    @Override
    public void drawMask(Canvas canvas, int dark_color) {
    }

}
