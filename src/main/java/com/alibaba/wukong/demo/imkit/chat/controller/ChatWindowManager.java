package com.alibaba.wukong.demo.imkit.chat.controller;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.wukong.demo.imkit.business.SessionServiceFacade;
import com.alibaba.wukong.im.Conversation;
import com.zenbelor.guaiguai.business.model.Parent;
import com.zenbelor.guaiguai.ui.SecretaryActivity;

/**
 * 聊天窗口. The app's one chat screen is SecretaryActivity.
 */
public class ChatWindowManager {

    private static final ChatWindowManager sInstance = new ChatWindowManager();

    public static ChatWindowManager getInstance() {
        return sInstance;
    }

    /**
     * Opening a conversation reads its messages.
     */
    public void openChatWindow(Activity activity, Conversation conversation) {
        conversation.resetUnreadCount();
        Intent intent = new Intent(activity, SecretaryActivity.class);
        intent.putExtra("session_conversation", conversation);
        // The IM users carry no picture, so the rows show the default one.
        intent.putExtra("info", new Parent());
        intent.putExtra("title", conversation.title());
        activity.startActivity(intent);
    }

    /**
     * While a conversation is open, messages that arrive in it count as read.
     */
    public void setCurrentChatCid(String cid) {
        SessionServiceFacade.mCurrentConversationId = cid;
    }

    public void exitChatWindow(String cid) {
        if (cid.equals(SessionServiceFacade.mCurrentConversationId)) {
            SessionServiceFacade.mCurrentConversationId = null;
        }
    }
}
