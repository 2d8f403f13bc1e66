/*
 * Received-text model drawn into the TextReceiveViewHolder its @Router names: the superclass draws
 * first, then the message text fills the content view.
 */
package com.alibaba.wukong.demo.imkit.chat.model;

import android.content.Context;

import com.alibaba.wukong.demo.imkit.base.ViewHolder;
import com.alibaba.wukong.demo.imkit.chat.viewholder.TextReceiveViewHolder;
import com.alibaba.wukong.demo.imkit.route.Router;
import com.alibaba.wukong.im.MessageContent;

@Router(TextReceiveViewHolder.class)
public class TextReceiveMessage extends ReceiveMessage {

    @Override
    public void showChatMessage(Context context, ViewHolder view_holder) {
        // The casts below assume the holder came from this class's @Router and that the content is
        // text; any other content type throws ClassCastException.
        super.showChatMessage(context, view_holder);
        ((TextReceiveViewHolder) view_holder).chatting_content_tv.setText(
                ((MessageContent.TextContent) mMessage.messageContent()).text());
    }
}
