package com.alibaba.wukong.demo.imkit.business;

import com.alibaba.wukong.demo.imkit.chat.model.ChatMessage;
import com.alibaba.wukong.demo.imkit.chat.model.TextReceiveMessage;
import com.alibaba.wukong.demo.imkit.chat.model.TextSendMessage;
import com.alibaba.wukong.demo.util.DemoUtil;
import com.alibaba.wukong.im.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps IM messages for the chat list: the signed-in user's own as sent, the others as received.
 * The IM stand-in carries text only.
 */
public class ChatMessageFactory {

    public List<ChatMessage> createList(List<Message> messages) {
        long me = DemoUtil.currentOpenId();
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        for (Message message : messages) {
            ChatMessage chatMessage = message.senderId() == me ? new TextSendMessage() : new TextReceiveMessage();
            chatMessage.setMessage(message);
            list.add(chatMessage);
        }
        return list;
    }
}
