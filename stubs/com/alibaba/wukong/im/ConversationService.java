/*
 * Stand-in for the IM SDK's conversation service (com.alibaba.wukong.im.ConversationService, not
 * served): lists and creates the signed-in user's conversations on the in-process IM stand-in
 * (IMServer).
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.List;

public final class ConversationService {

    ConversationService() {
    }

    /**
     * Newest first: by the time of the latest message, or of the creation when there is none.
     */
    public void listConversations(Callback<List<Conversation>> callback, int count) {
        IMServer.listConversations(callback, count);
    }

    /**
     * A CHAT with one other user returns the existing one-to-one conversation when there is one.
     * A GROUP without a title is named after its members.
     */
    public void createConversation(Callback<Conversation> callback, String title, int type,
            Long... openIds) {
        IMServer.createConversation(callback, title, type, openIds);
    }

    public void addConversationListener(ConversationListener listener) {
        IMServer.sConversationListeners.add(listener);
    }
}
