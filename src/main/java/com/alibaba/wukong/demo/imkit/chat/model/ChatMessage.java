/*
 * Base chat-list item wrapping one IM message. Its view type is looked up by its runtime class,
 * its id is the message id as text, and onShow forwards to showChatMessage, which draws nothing
 * here.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

import android.content.Context;

import com.alibaba.wukong.demo.imkit.base.DisplayListItem;
import com.alibaba.wukong.demo.imkit.base.ViewHolder;
import com.alibaba.wukong.demo.imkit.route.RouteProcessor;
import com.alibaba.wukong.im.Message;

/**
 * 聊天消息 业务类. Kinds with a row of their own override showChatMessage.
 */
public class ChatMessage implements DisplayListItem<ViewHolder> {

    /**
     * Set through setMessage after construction; every accessor dereferences it, so an item needs
     * a message before it is shown or asked for its id.
     */
    protected Message mMessage;

    public void setMessage(Message message) {
        mMessage = message;
    }

    public Message getMessage() {
        return mMessage;
    }

    public String getConversationId() {
        return mMessage.conversation().conversationId();
    }

    public void readMessage() {
        mMessage.read();
    }

    public void showChatMessage(Context context, ViewHolder view_holder) {
    }

    @Override
    public int getViewType() {
        // getClass() returns the subclass, so each model kind gets its own type; a class
        // registered nowhere gets 0.
        return RouteProcessor.getViewType(getClass());
    }

    @Override
    public void onShow(Context context, ViewHolder view_holder, String keyword) {
        showChatMessage(context, view_holder);
    }

    @Override
    public String getId() {
        return String.valueOf(mMessage.messageId());
    }
}
