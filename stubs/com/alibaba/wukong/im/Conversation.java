/*
 * Stand-in for the IM SDK's conversation (com.alibaba.wukong.im.Conversation, not served): a
 * handle on a conversation of the in-process IM stand-in (IMServer), seen by the signed-in user.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.List;

public class Conversation implements Serializable {

    public interface ConversationType {
        int CHAT = 1;
        int GROUP = 2;
    }

    private final String mConversationId;

    Conversation(String conversationId) {
        mConversationId = conversationId;
    }

    public String conversationId() {
        return mConversationId;
    }

    public int type() {
        return IMServer.conversation(mConversationId).type;
    }

    /**
     * A one-to-one conversation is titled with the other member's nickname.
     */
    public String title() {
        return IMServer.title(mConversationId);
    }

    public int unreadMessageCount() {
        return IMServer.unreadCount(mConversationId);
    }

    /**
     * Null while the conversation holds no message.
     */
    public Message latestMessage() {
        return IMServer.latestMessage(mConversationId);
    }

    public long createdAt() {
        return IMServer.conversation(mConversationId).createdAt;
    }

    /**
     * The handle reads the server's state each time, so there is nothing to pull.
     */
    public void sync() {
    }

    /**
     * The count messages before cursor (before the newest when cursor is null), oldest first, in
     * an ArrayList.
     */
    public void listPreviousMessages(Message cursor, int count, Callback<List<Message>> callback) {
        IMServer.listPreviousMessages(mConversationId, cursor, count, callback);
    }

    /**
     * Marks every message of this conversation read by the signed-in user.
     */
    public void resetUnreadCount() {
        IMServer.resetUnreadCount(mConversationId);
    }
}
