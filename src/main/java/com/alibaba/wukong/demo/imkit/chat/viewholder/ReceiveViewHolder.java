package com.alibaba.wukong.demo.imkit.chat.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.wukong.demo.imkit.base.ViewHolder;
import com.zenbelor.guaiguai.R;

/**
 * Holder of a received message: the sender's avatar, then the subclass's own views.
 */
public abstract class ReceiveViewHolder extends ViewHolder {
    public ImageView chatting_avatar;

    @Override
    protected void initView(View convertView) {
        chatting_avatar = (ImageView) convertView.findViewById(R.id.chatting_avatar);
        initChatView(convertView);
    }

    protected abstract void initChatView(View convertView);
}
