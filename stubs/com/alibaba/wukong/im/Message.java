/*
 * Stand-in for the IM SDK's message (com.alibaba.wukong.im.Message, not served): a message as the
 * in-process IM stand-in (IMServer) keeps it, with its extensions, local extras and readers.
 */
package com.alibaba.wukong.im;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Message {

    final long mId;
    final String mConversationId;
    final long mSenderId;
    final long mCreatedAt;
    final MessageContent mContent;
    final Map<String, String> mExtension = new HashMap<String, String>();
    final Map<String, String> mLocalExtras = new HashMap<String, String>();
    final Set<Long> mReaders = new HashSet<Long>();

    Message(long id, String conversationId, long senderId, long createdAt, MessageContent content,
            Map<String, String> extension) {
        mId = id;
        mConversationId = conversationId;
        mSenderId = senderId;
        mCreatedAt = createdAt;
        mContent = content;
        if (extension != null) {
            mExtension.putAll(extension);
        }
    }

    public long messageId() {
        return mId;
    }

    public Conversation conversation() {
        return new Conversation(mConversationId);
    }

    public long senderId() {
        return mSenderId;
    }

    public long createdAt() {
        return mCreatedAt;
    }

    public MessageContent messageContent() {
        return mContent;
    }

    public String extension(String key) {
        synchronized (IMServer.class) {
            return mExtension.get(key);
        }
    }

    /**
     * Merges the given keys into the extension on the server and tells the listeners.
     */
    public void updateExtension(Map<String, String> extension) {
        IMServer.updateExtension(this, extension);
    }

    public void updateLocalExtras(Map<String, String> extras) {
        synchronized (IMServer.class) {
            mLocalExtras.putAll(extras);
        }
    }

    /**
     * The sender has always read its own message.
     */
    public boolean iHaveRead() {
        long me = IMServer.currentOpenId();
        synchronized (IMServer.class) {
            return mSenderId == me || mReaders.contains(me);
        }
    }

    /**
     * Marks this message read by the signed-in user.
     */
    public void read() {
        IMServer.read(this);
    }
}
