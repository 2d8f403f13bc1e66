/*
 * Stand-in for the IM SDK's conversation listeners (com.alibaba.wukong.im, not served): tells of
 * the signed-in user's conversations as the in-process IM stand-in (IMServer) changes them.
 */
package com.alibaba.wukong.im;

import java.util.List;

public interface ConversationListener {

    void onAdded(List<Conversation> conversations);

    void onLatestMessageChanged(List<Conversation> conversations);

    void onUnreadCountChanged(List<Conversation> conversations);
}
