/*
 * Stands in for the IM server the IM SDK talks to (not served): the server half of the in-process
 * IM stand-in. It keeps users, conversations per user, messages with extensions, read states and
 * unread counts. The client classes of this package call it; answers and listener calls reach
 * the app on the main looper. The signed-in user is the one signed in through the auth module
 * (AuthService). The public static entries are for the backend stand-in and for tests.
 */
package com.alibaba.wukong.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IMServer {

    /**
     * The sender of secretary messages.
     */
    public static final long SECRETARY_OPEN_ID = -1L;

    static final List<MessageListener> sMessageListeners = new CopyOnWriteArrayList<MessageListener>();
    static final List<ConversationListener> sConversationListeners = new CopyOnWriteArrayList<ConversationListener>();

    static final class Conv {
        final String id;
        final int type;
        final String title;
        final List<Long> members;
        final long createdAt;
        final List<Message> messages = new ArrayList<Message>();
        final Map<Long, Integer> unread = new HashMap<Long, Integer>();

        Conv(String id, int type, String title, List<Long> members, long createdAt) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.members = members;
            this.createdAt = createdAt;
        }

        long time() {
            return messages.isEmpty() ? createdAt : messages.get(messages.size() - 1).mCreatedAt;
        }
    }

    private static final Map<Long, String> sNicknames = new HashMap<Long, String>();
    private static final Map<String, Conv> sConversations = new HashMap<String, Conv>();
    private static long sLastTime;
    private static long sLastId;

    static {
        sNicknames.put(SECRETARY_OPEN_ID, "小秘书");
    }

    private IMServer() {
    }

    // ---- entries for the backend stand-in and tests ----

    public static synchronized void setNickname(long openId, String nickname) {
        sNicknames.put(openId, nickname);
    }

    /**
     * Sends a text from the secretary to the user openId, in their one-to-one conversation with
     * the secretary (made on first use). Returns that conversation's id.
     */
    public static String sendSecretaryMessage(long openId, String text, Map<String, String> extension) {
        Conv conv;
        boolean created;
        synchronized (IMServer.class) {
            conv = findSingle(SECRETARY_OPEN_ID, openId);
            created = conv == null;
            if (created) {
                conv = newConversation(Conversation.ConversationType.CHAT, null,
                        new Long[] { SECRETARY_OPEN_ID, openId });
            }
        }
        if (created) {
            tellAdded(conv.id);
        }
        sendMessage(SECRETARY_OPEN_ID, conv.id, text, extension);
        return conv.id;
    }

    /**
     * Adds a text message from the member senderId to a conversation. It is unread for every
     * other member.
     */
    public static Message sendMessage(long senderId, final String conversationId, String text,
            Map<String, String> extension) {
        final Message message;
        synchronized (IMServer.class) {
            Conv conv = sConversations.get(conversationId);
            if (conv == null || !conv.members.contains(senderId)) {
                throw new IllegalArgumentException("no member " + senderId + " in " + conversationId);
            }
            message = new Message(++sLastId, conversationId, senderId, now(),
                    new MessageContent.TextContent(text), extension);
            conv.messages.add(message);
            for (Long member : conv.members) {
                if (member != senderId) {
                    conv.unread.put(member, unread(conv, member) + 1);
                }
            }
        }
        tell(conversationId, () -> {
            List<Message> messages = new ArrayList<Message>(Collections.singletonList(message));
            for (MessageListener listener : sMessageListeners) {
                listener.onAdded(messages, MessageListener.DataType.NORMAL);
            }
            List<Conversation> conversations = handles(conversationId);
            for (ConversationListener listener : sConversationListeners) {
                listener.onLatestMessageChanged(conversations);
                listener.onUnreadCountChanged(conversations);
            }
        });
        return message;
    }

    // ---- client calls ----

    static long currentOpenId() {
        AuthService auth = AuthService.getInstance();
        AuthInfo info = auth.latestAuthInfo();
        return info == null || !auth.isLogin() ? 0 : info.getOpenId();
    }

    static synchronized Conv conversation(String conversationId) {
        return sConversations.get(conversationId);
    }

    static synchronized String title(String conversationId) {
        Conv conv = sConversations.get(conversationId);
        if (conv.type == Conversation.ConversationType.CHAT) {
            long me = currentOpenId();
            for (Long member : conv.members) {
                if (member != me) {
                    return nickname(member);
                }
            }
        }
        return conv.title;
    }

    static synchronized int unreadCount(String conversationId) {
        return unread(sConversations.get(conversationId), currentOpenId());
    }

    static synchronized Message latestMessage(String conversationId) {
        List<Message> messages = sConversations.get(conversationId).messages;
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static void getUser(Callback<User> callback, Long openId) {
        final long me = currentOpenId();
        if (me == 0) {
            fail(callback, "101004", "用户未登录");
            return;
        }
        final User user;
        synchronized (IMServer.class) {
            // The profile edited through the auth module (setNickname) is the signed-in user's.
            AuthInfo info = AuthService.getInstance().latestAuthInfo();
            if (openId == me && !TextUtils.isEmpty(info.getNickname())) {
                sNicknames.put(me, info.getNickname());
            }
            user = new User(openId, nickname(openId));
        }
        post(() -> callback.onSuccess(user));
    }

    static void listConversations(Callback<List<Conversation>> callback, int count) {
        long me = currentOpenId();
        if (me == 0) {
            fail(callback, "101004", "用户未登录");
            return;
        }
        final List<Conversation> result = new ArrayList<Conversation>();
        synchronized (IMServer.class) {
            List<Conv> mine = new ArrayList<Conv>();
            for (Conv conv : sConversations.values()) {
                if (conv.members.contains(me)) {
                    mine.add(conv);
                }
            }
            Collections.sort(mine, (a, b) -> Long.compare(b.time(), a.time()));
            for (Conv conv : mine.subList(0, Math.min(count, mine.size()))) {
                result.add(new Conversation(conv.id));
            }
        }
        post(() -> callback.onSuccess(result));
    }

    static void createConversation(Callback<Conversation> callback, String title, int type,
            Long[] openIds) {
        long me = currentOpenId();
        if (me == 0) {
            fail(callback, "101004", "用户未登录");
            return;
        }
        LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        members.add(me);
        Collections.addAll(members, openIds);
        if (members.size() < 2 || (type == Conversation.ConversationType.CHAT && members.size() != 2)) {
            fail(callback, "101002", "会话成员不正确");
            return;
        }
        Long[] all = members.toArray(new Long[0]);
        Conv conv = null;
        synchronized (IMServer.class) {
            if (type == Conversation.ConversationType.CHAT) {
                conv = findSingle(all[0], all[1]);
            }
            if (conv == null) {
                conv = newConversation(type, title, all);
                tellAdded(conv.id);
            }
        }
        final Conversation result = new Conversation(conv.id);
        post(() -> callback.onSuccess(result));
    }

    static void listPreviousMessages(String conversationId, Message cursor, int count,
            Callback<List<Message>> callback) {
        final ArrayList<Message> page = new ArrayList<Message>();
        synchronized (IMServer.class) {
            List<Message> messages = sConversations.get(conversationId).messages;
            int end = cursor == null ? messages.size() : messages.indexOf(cursor);
            if (end < 0) {
                end = 0;
            }
            page.addAll(messages.subList(Math.max(0, end - count), end));
        }
        post(() -> callback.onSuccess(page));
    }

    static void resetUnreadCount(final String conversationId) {
        long me = currentOpenId();
        synchronized (IMServer.class) {
            Conv conv = sConversations.get(conversationId);
            for (Message message : conv.messages) {
                message.mReaders.add(me);
            }
            if (unread(conv, me) == 0) {
                return;
            }
            conv.unread.put(me, 0);
        }
        tellUnreadChanged(conversationId);
    }

    static void read(Message message) {
        long me = currentOpenId();
        synchronized (IMServer.class) {
            if (message.mSenderId == me || !message.mReaders.add(me)) {
                return;
            }
            Conv conv = sConversations.get(message.mConversationId);
            conv.unread.put(me, Math.max(0, unread(conv, me) - 1));
        }
        tellUnreadChanged(message.mConversationId);
    }

    static void updateExtension(final Message message, Map<String, String> extension) {
        synchronized (IMServer.class) {
            message.mExtension.putAll(extension);
        }
        tell(message.mConversationId, () -> {
            List<Message> messages = new ArrayList<Message>(Collections.singletonList(message));
            for (MessageListener listener : sMessageListeners) {
                listener.onChanged(messages);
            }
        });
    }

    // ---- inside ----

    private static String nickname(long openId) {
        String nickname = sNicknames.get(openId);
        return nickname != null ? nickname : String.valueOf(openId);
    }

    private static int unread(Conv conv, long openId) {
        Integer count = conv.unread.get(openId);
        return count == null ? 0 : count;
    }

    /**
     * Strictly increasing, so that the newest conversation is always told apart.
     */
    private static long now() {
        sLastTime = Math.max(System.currentTimeMillis(), sLastTime + 1);
        return sLastTime;
    }

    private static Conv findSingle(long a, long b) {
        for (Conv conv : sConversations.values()) {
            if (conv.type == Conversation.ConversationType.CHAT && conv.members.contains(a)
                    && conv.members.contains(b)) {
                return conv;
            }
        }
        return null;
    }

    private static Conv newConversation(int type, String title, Long[] members) {
        if (type == Conversation.ConversationType.GROUP && TextUtils.isEmpty(title)) {
            List<String> names = new ArrayList<String>();
            for (Long member : members) {
                names.add(nickname(member));
            }
            title = TextUtils.join("、", names);
        }
        String id = "c" + (++sLastId);
        List<Long> list = new ArrayList<Long>();
        Collections.addAll(list, members);
        Conv conv = new Conv(id, type, title, list, now());
        sConversations.put(id, conv);
        return conv;
    }

    private static List<Conversation> handles(String conversationId) {
        return new ArrayList<Conversation>(Collections.singletonList(new Conversation(conversationId)));
    }

    private static void tellAdded(final String conversationId) {
        tell(conversationId, () -> {
            for (ConversationListener listener : sConversationListeners) {
                listener.onAdded(handles(conversationId));
            }
        });
    }

    private static void tellUnreadChanged(final String conversationId) {
        tell(conversationId, () -> {
            for (ConversationListener listener : sConversationListeners) {
                listener.onUnreadCountChanged(handles(conversationId));
            }
        });
    }

    /**
     * Runs on the main looper, and only when the user signed in by then is a member.
     */
    private static void tell(final String conversationId, final Runnable runnable) {
        post(() -> {
            if (conversation(conversationId).members.contains(currentOpenId())) {
                runnable.run();
            }
        });
    }

    private static void fail(final Callback<?> callback, final String code, final String reason) {
        post(() -> callback.onException(code, reason));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
