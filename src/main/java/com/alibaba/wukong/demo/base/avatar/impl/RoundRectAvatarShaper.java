/*
 * Turns an avatar bitmap into a square image with rounded corners, and supplies a gray rounded
 * square for users without an avatar. ShapeAvatar crops the centre square of the source, paints an
 * anti-aliased rounded rectangle, then draws the crop over it with SRC_IN so only pixels inside
 * that shape are kept. Each method creates a new ARGB_8888 bitmap per call, with a corner radius
 * of one eighth of the side.
 */
package com.alibaba.wukong.demo.base.avatar.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.wukong.demo.base.avatar.AvatarShaper;
import com.alibaba.wukong.demo.util.AndTools;

/**
 * 圆角矩形形状
 *
 */
public class RoundRectAvatarShaper implements AvatarShaper {
    private static final int RADIUS = 25;
    private static final int DIAMETER = RADIUS << 1;

    @Override
    public Bitmap ShapeAvatar(Bitmap src_avatar) {
        Bitmap result_avatar = null;
        if (null != src_avatar) {
            //取正方形
            int src_w = src_avatar.getWidth();
            int src_h = src_avatar.getHeight();
            Rect srcR = null;
            //宽度较长，截去两端
            if (src_w > src_h) {
                // The crop is centred: for a 200x120 source, left is 40, the source rect is
                // (40,0,160,120), and the side becomes 120.
                int left = (src_w - src_h) >> 1;
                srcR = new Rect(left, 0, left + src_h, src_h);
                src_w = src_h;
            } else {
                //高度较长，截去上下
                int top = (src_h - src_w) >> 1;
                srcR = new Rect(0, top, src_w, top + src_w);
                src_h = src_w;
            }
            float roundPx = src_w >> 1;
            // Because roundPx is half the side, a 1-pixel side gives 0 here just like an empty
            // bitmap, so both cases return null, as does a null source.
            if (roundPx != 0 && src_w != 0 && src_h != 0) {
                //画板
                result_avatar = Bitmap.createBitmap(src_w, src_w, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result_avatar);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                //画矩形
                RectF rectF = new RectF(0, 0, src_w, src_w);
                // For a 120-pixel side the corner radius is 120 >> 3 = 15.
                float round = src_w >> 3;
                canvas.drawRoundRect(rectF, round, round, paint);
                //取头像矩形
                PorterDuffXfermode porter_mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                // SRC_IN must be set after the rounded rectangle is drawn: the bitmap then shows
                // only where that shape was painted, and the corners stay transparent.
                paint.setXfermode(porter_mode);
                //画出头像
                canvas.drawBitmap(src_avatar, srcR, rectF, paint);
            }
        }
        return result_avatar;
    }

    @Override
    public Bitmap defaultAvatar(Context context) {
        //画板
        Bitmap default_pic = null;
        // The side is twice the pixel value AndTools.dp2px returns for RADIUS; if that is 50, the
        // bitmap is 100x100 with corner radius 100 >> 3 = 12.
        int radius = AndTools.dp2px(context, RADIUS);
        int bitmap_size = radius << 1;
        default_pic = Bitmap.createBitmap(bitmap_size, bitmap_size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(default_pic);
        //取矩形
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        float round = bitmap_size >> 3;
        RectF rect = new RectF(0, 0, bitmap_size, bitmap_size);
        //画出头像
        canvas.drawRoundRect(rect, round, round, paint);
        return default_pic;
    }
}
