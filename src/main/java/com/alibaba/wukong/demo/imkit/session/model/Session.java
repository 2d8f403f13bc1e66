/*
 * Base session-list item around one IM conversation. It keeps no copies of its own: the title,
 * latest text, time and unread count it shows, and the time used for sorting, are read from the
 * conversation at each call. Opening goes through ChatWindowManager, which resets the unread count
 * and starts the chat screen. Its id is the conversation id, which the adapter uses to match
 * sessions.
 */
package com.alibaba.wukong.demo.imkit.session.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.wukong.demo.imkit.base.DisplayListItem;
import com.alibaba.wukong.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.wukong.demo.imkit.route.RouteProcessor;
import com.alibaba.wukong.demo.imkit.session.viewholder.SessionViewHolder;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.zenbelor.guaiguai.utils.DateUtils;

/**
 * 会话列表项. It reads the conversation's state each time it is shown or sorted.
 */
public abstract class Session implements DisplayListItem<SessionViewHolder> {

    protected final Conversation mConversation;

    public Session(Conversation conversation) {
        mConversation = conversation;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    /**
     * The time of the latest message, or of the creation when there is none.
     */
    public long getTime() {
        Message latest = mConversation.latestMessage();
        // E.g. a conversation with no messages yet sorts and displays by its creation time.
        return latest == null ? mConversation.createdAt() : latest.createdAt();
    }

    public void open(Activity activity) {
        ChatWindowManager.getInstance().openChatWindow(activity, mConversation);
    }

    @Override
    public int getViewType() {
        // Looked up by runtime class, so GroupSession and SingleSession get separate types when
        // both are registered.
        return RouteProcessor.getViewType(getClass());
    }

    @Override
    public void onShow(Context context, SessionViewHolder holder, String keyword) {
        holder.session_title.setText(mConversation.title());
        Message latest = mConversation.latestMessage();
        // Assumes the latest message is text, so other content throws ClassCastException; a
        // conversation with no messages shows empty content.
        holder.session_content.setText(latest == null ? ""
                : ((MessageContent.TextContent) latest.messageContent()).text());
        // Uses the same value getTime gives the sort, so the shown times agree with the row order.
        holder.session_gmt.setText(DateUtils.getBeforeTime(getTime(), context.getResources(), "MM-dd HH:mm"));
        int unread = mConversation.unreadMessageCount();
        holder.session_unread.setText(String.valueOf(unread));
        // Zero unread hides the badge with GONE, so it takes no space in the row.
        holder.session_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getId() {
        return mConversation.conversationId();
    }
}
