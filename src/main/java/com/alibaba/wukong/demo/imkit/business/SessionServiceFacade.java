/*
 * Connects the IM conversation service to the session list. The constructor registers a listener
 * that wraps each batch of added, latest-message or unread-count changes as GroupSession or
 * SingleSession objects. It then passes them to whichever action is set for that change.
 * listSessions does the same wrapping for a one-time fetch. An action still null when an event
 * arrives is skipped, so events before registration are lost. The static current conversation id
 * is shared with ChatWindowManager, which sets and clears it.
 */
package com.alibaba.wukong.demo.imkit.business;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.demo.imkit.base.Functional;
import com.alibaba.wukong.demo.imkit.session.model.GroupSession;
import com.alibaba.wukong.demo.imkit.session.model.Session;
import com.alibaba.wukong.demo.imkit.session.model.SingleSession;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationListener;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The session list's view of the IM conversations: lists them as sessions and passes their
 * changes to the actions set here, on the main thread. The IM service neither removes nor pins
 * conversations, so the removed and top actions are kept for such changes but not called.
 */
public class SessionServiceFacade {

    /**
     * The conversation open in the chat window, or null.
     */
    public static String mCurrentConversationId;

    /**
     * Looked up once per facade instance, and each instance adds its own listener, so every
     * injected facade receives every event.
     */
    private final ConversationService mConversationService = IMEngine.getIMService(ConversationService.class);

    /**
     * Each action is stored by the matching fluent method below and read when an event arrives;
     * setting one again replaces the previous one.
     */
    private Functional.Action<String> mOnRemoved;
    private Functional.Action<List<Session>> mOnUnreadCountChange;
    private Functional.Action<List<Session>> mOnContentChange;
    private Functional.Action<List<Session>> mOnCreated;
    private Functional.Action<List<Session>> mOnTopChange;

    @Inject
    public SessionServiceFacade() {
        mConversationService.addConversationListener(new ConversationListener() {
            @Override
            public void onAdded(List<Conversation> conversations) {
                call(mOnCreated, conversations);
            }

            @Override
            public void onLatestMessageChanged(List<Conversation> conversations) {
                for (Conversation conversation : conversations) {
                    // Compared as id.equals(current), so a null current id matches nothing and no
                    // count is reset.
                    if (conversation.conversationId().equals(mCurrentConversationId)) {
                        conversation.resetUnreadCount();
                    }
                }
                // The reset happens before the action runs, so the row redrawn for the open
                // conversation already shows zero unread.
                call(mOnContentChange, conversations);
            }

            @Override
            public void onUnreadCountChanged(List<Conversation> conversations) {
                call(mOnUnreadCountChange, conversations);
            }
        });
    }

    public SessionServiceFacade onRemoved(Functional.Action<String> action) {
        mOnRemoved = action;
        return this;
    }

    public SessionServiceFacade onUnreadCountChange(Functional.Action<List<Session>> action) {
        mOnUnreadCountChange = action;
        return this;
    }

    public SessionServiceFacade onContentChange(Functional.Action<List<Session>> action) {
        mOnContentChange = action;
        return this;
    }

    public SessionServiceFacade onCreated(Functional.Action<List<Session>> action) {
        mOnCreated = action;
        return this;
    }

    public SessionServiceFacade onTopChange(Functional.Action<List<Session>> action) {
        mOnTopChange = action;
        return this;
    }

    /**
     * count is passed to listConversations unchanged; failures are forwarded with their code and
     * reason, and progress reports are dropped.
     */
    public void listSessions(int count, final Callback<List<Session>> callback) {
        mConversationService.listConversations(new Callback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                callback.onSuccess(toSessions(conversations));
            }

            @Override
            public void onException(String code, String reason) {
                callback.onException(code, reason);
            }

            @Override
            public void onProgress(List<Conversation> data, int progress) {
            }
        }, count);
    }

    /**
     * Conversations are converted only when an action is set, so no sessions are built for events
     * nobody listens to.
     */
    private static void call(Functional.Action<List<Session>> action, List<Conversation> conversations) {
        if (action != null) {
            action.action(toSessions(conversations));
        }
    }

    private static List<Session> toSessions(List<Conversation> conversations) {
        List<Session> sessions = new ArrayList<Session>();
        for (Conversation conversation : conversations) {
            // Any type other than GROUP becomes a SingleSession, and a new wrapper is made on
            // every call, so the same conversation yields different Session objects across events.
            sessions.add(conversation.type() == Conversation.ConversationType.GROUP
                    ? new GroupSession(conversation) : new SingleSession(conversation));
        }
        return sessions;
    }
}
