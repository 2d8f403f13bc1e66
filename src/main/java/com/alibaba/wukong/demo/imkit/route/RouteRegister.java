/*
 * Registers each list-item class with a string category through RouteProcessor.registRouter. The
 * two session classes go under "session_list" and the seven chat message classes under
 * "chat_message", so bootstrap has to run before anything looks up a category for these classes.
 */
package com.alibaba.wukong.demo.imkit.route;

import com.alibaba.wukong.demo.imkit.base.DisplayListItem;
import com.alibaba.wukong.demo.imkit.chat.model.AudioReceiveMessage;
import com.alibaba.wukong.demo.imkit.chat.model.AudioSendMessage;
import com.alibaba.wukong.demo.imkit.chat.model.ImageReceiveMessage;
import com.alibaba.wukong.demo.imkit.chat.model.ImageSendMessage;
import com.alibaba.wukong.demo.imkit.chat.model.SysmsgMessage;
import com.alibaba.wukong.demo.imkit.chat.model.TextReceiveMessage;
import com.alibaba.wukong.demo.imkit.chat.model.TextSendMessage;
import com.alibaba.wukong.demo.imkit.session.model.GroupSession;
import com.alibaba.wukong.demo.imkit.session.model.SingleSession;

public class RouteRegister {

    /**
     * Makes nine registrations and returns nothing; what a second call does with repeated pairs is
     * up to RouteProcessor.
     */
    public static void bootstrap() {
        reg(GroupSession.class, "session_list");
        reg(SingleSession.class, "session_list");
        
        reg(TextReceiveMessage.class, "chat_message");
        reg(TextSendMessage.class, "chat_message");
        reg(SysmsgMessage.class, "chat_message");
        
        reg(ImageSendMessage.class, "chat_message");
        reg(ImageReceiveMessage.class, "chat_message");
        
        reg(AudioSendMessage.class, "chat_message");
        reg(AudioReceiveMessage.class, "chat_message");
    }

    /**
     * The bounded Class parameter lets only DisplayListItem subclasses reach registRouter, checked
     * at compile time.
     */
    private static void reg(Class<? extends DisplayListItem> domain, String category) {
        RouteProcessor.registRouter(domain, category);
    }
}
