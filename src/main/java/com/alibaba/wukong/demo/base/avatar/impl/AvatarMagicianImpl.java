package com.alibaba.wukong.demo.base.avatar.impl;

import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.wukong.demo.base.avatar.AvatarShaper;

/**
 * 头像显示. The IM users carry no picture, so every avatar is the shaper's default one.
 */
public class AvatarMagicianImpl {

    private static final AvatarMagicianImpl sInstance = new AvatarMagicianImpl();

    private final AvatarShaper mShaper = new RoundRectAvatarShaper();

    public static AvatarMagicianImpl getInstance() {
        return sInstance;
    }

    public void setUserAvatar(ImageView avatar, long openId, ListView parent) {
        avatar.setImageBitmap(mShaper.defaultAvatar(avatar.getContext()));
    }
}
