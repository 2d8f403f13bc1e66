/*
 * Binds a received chat message to its row: it loads the sender's avatar into the holder's avatar
 * view, passing the parent list, and marks the message read when it is shown unread.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alibaba.wukong.demo.base.avatar.impl.AvatarMagicianImpl;
import com.alibaba.wukong.demo.imkit.base.ViewHolder;
import com.alibaba.wukong.demo.imkit.chat.viewholder.ReceiveViewHolder;

/**
 * 接受的消息 业务类，绑定头像，消息已读
 *
 */
public class ReceiveMessage extends ChatMessage {

    @Override
    public void showChatMessage(Context context, ViewHolder view_holder) {
        //绑定头像
        showAvatar(context, (ReceiveViewHolder) view_holder);
        //更新查看的状态
        if (!mMessage.iHaveRead()) {
            // The read call is made only while iHaveRead reports false, so rebinding a row that is
            // already read makes no call.
            readMessage();
        }
    }

    /**
     * 绑定头像
     */
    public void showAvatar(Context context, ReceiveViewHolder viewHolder) {
        //加载头像
        AvatarMagicianImpl.getInstance().setUserAvatar(viewHolder.chatting_avatar, mMessage.senderId(), (ListView) viewHolder.parentView);
        //点击头像
        viewHolder.chatting_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

}
