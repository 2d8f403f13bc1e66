/*
 * ImageView subclass offering only the layout-inflation constructor, so code cannot build it from
 * a Context alone.
 */
package com.alibaba.wukong.demo.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of an image message.
 */
public class MakeupImageView extends ImageView {

    public MakeupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
