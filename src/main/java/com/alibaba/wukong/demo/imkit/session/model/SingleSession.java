/*
 * Session subtype for a Conversation, tagged through @Router with SessionViewHolder; it adds
 * nothing beyond the Session constructor.
 */
package com.alibaba.wukong.demo.imkit.session.model;

import com.alibaba.wukong.demo.imkit.route.Router;
import com.alibaba.wukong.demo.imkit.session.viewholder.SessionViewHolder;
import com.alibaba.wukong.im.Conversation;

@Router(SessionViewHolder.class)
public class SingleSession extends Session {

    public SingleSession(Conversation conversation) {
        super(conversation);
    }
}
